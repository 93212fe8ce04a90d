package com.torsazo.zft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.util.ReflectionHelpers;

import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.List;

import platform.Platform.Txn;

public class PaymentTest extends AppTestBase {

	private List<Txn> txns() {
		// The platform lists the merchant's transactions newest first, so index 0 is the payment
		// just made.
		return platform.transactions(platform.account(PHONE).merchantId);
	}

	/** MainActivity 代收款, the amount, Next: the pay screen (the reader swipes as it opens). */
	private static BpDysjPayActivity collection(MainActivity main, String amount) {
		// Each call starts from the given main screen, so one test can pay several times in a row.
		click(main, R.id.main_shoukuan);
		BpDysjGetMoneyActivity get = next(BpDysjGetMoneyActivity.class);
		type(get, R.id.et_dysj_money, amount);
		click(get, R.id.bt_dysj_next);
		return next(BpDysjPayActivity.class);
	}

	/** After the swipe: PIN, Next, the result screen. */
	private static BpDysjPayResultActivity pay(BpDysjPayActivity pay, String pin) {
		// The swipe starts when the pay screen opens; the PIN can only go in once the card number
		// is filled.
		awaitSwipe(pay);
		typePin(pay, pin);
		click(pay, R.id.bt_dysj_next);
		return next(BpDysjPayResultActivity.class);
	}

	private static void assertSuccess(BpDysjPayResultActivity result, Txn t) {
		assertEquals("交易成功", text(result, R.id.tv_dysj_order4));
		assertEquals(t.transId, text(result, R.id.tv_dysj_order2));
		// The four reference fields are checked as one string, in the order the result screen lays
		// them out.
		assertEquals(t.bacthId + t.searchId + t.authNum + t.refId, text(result, R.id.tv_dysj_order6)
				+ text(result, R.id.tv_dysj_order7) + text(result, R.id.tv_dysj_order8) + text(result, R.id.tv_dysj_order9));
	}

	@Test
	public void collectionPaysWithTheSwipedCardAndReaderPinAndShowsTheNumbers() {
		MainActivity main = mainScreen();
		BpDysjPayActivity pay = collection(main, "12.5");
		BpDysjPayResultActivity result = pay(pay, "123456");
		Txn t = txns().get(0);
		assertSuccess(result, t);
		assertEquals("￥ 12.50元", text(result, R.id.tv_dysj_guishu1));
		assertEquals("622202******0123", text(result, R.id.tv_dysj_order3));
		assertEquals(1250, t.transAmt);
		// The card starts at 1000000 fen; 12.5 yuan is 1250 fen, which leaves 998750.
		assertEquals(1000000 - 1250, platform.balance(CARD));
		String req = platform.lastRequest();
		assertTrue(req.contains("Purchase.Req") && req.contains("<pin>06123456FFFFFFFF</pin>"));
		// The request must carry a 16-digit upper-case hex MAC.
		assertTrue(req.matches("(?s).*<mac>[0-9A-F]{16}</mac>.*"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void transferAboveTheNameLimitShowsTheFeeAsksThePayerAndCreditsThePayee() {
		MainActivity main = mainScreen();
		click(main, R.id.main_zhuanzhang);
		BpDysjKakaActivity kaka = next(BpDysjKakaActivity.class);
		// The payee card starts at 300000 fen on the platform.
		String payee = "6217001234567890029";
		type(kaka, R.id.et_dysj_cardno, payee);
		type(kaka, R.id.et_dysj_name, "李四");
		type(kaka, R.id.et_dysj_money, "6000");
		click(kaka, R.id.bt_dysj_next);
		BpDysjPayActivity pay = next(BpDysjPayActivity.class);
		// A 6000 yuan transfer carries a 30 yuan fee, so the total shown is 6030 yuan.
		assertEquals("(其中手续费30.00元)", text(pay, R.id.tv_dysj_fee));
		assertEquals("￥6030.00元", text(pay, R.id.tv_dysj_guishu2));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.zhuanruxx).getVisibility());
		awaitSwipe(pay);
		typePin(pay, "123456");
		click(pay, R.id.bt_dysj_next);
		// Above this amount the payer's name and ID card number are required, so Next stops until
		// they are typed.
		assertEquals("请输入转出人身份证号码", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.et_dysj_user, "王五");
		type(pay, R.id.et_dysj_shenfz, "110101199001011234");
		click(pay, R.id.bt_dysj_next);
		BpDysjPayResultActivity result = next(BpDysjPayResultActivity.class);
		assertSuccess(result, txns().get(0));
		assertEquals("￥ 30.00元", text(result, R.id.tv_dysj_poundage));
		assertTrue(platform.lastRequest().contains("<idCard>110101199001011234</idCard>"));
		// The payee gets 6000 yuan, 600000 fen; the payer pays that plus the 3000 fen fee, 603000
		// fen.
		assertEquals(300000 + 600000, platform.balance(payee));
		assertEquals(1000000 - 603000, platform.balance(CARD));
	}

	@Test
	public void withdrawalAboveTwoYuanGoesToTheSettlementCardWithItsFee() {
		MainActivity main = mainScreen();
		click(main, R.id.main_zhunong);
		BpDysjTakeMoneyActivity take = next(BpDysjTakeMoneyActivity.class);
		// The amount field on this screen has this id; 2 yuan is refused with the minimum toast.
		type(take, R.id.et_dysj_cardmima, "2");
		click(take, R.id.bt_dysj_next);
		assertEquals("取款金额不能低于2元", ShadowToast.getTextOfLatestToast());
		type(take, R.id.et_dysj_cardmima, "100");
		click(take, R.id.bt_dysj_next);
		BpDysjPayActivity pay = next(BpDysjPayActivity.class);
		assertEquals("(其中手续费2.00元)", text(pay, R.id.tv_dysj_fee));
		BpDysjPayResultActivity result = pay(pay, "123456");
		Txn t = txns().get(0);
		assertSuccess(result, t);
		assertEquals(SETTLE, t.payee);
		// The settlement card starts at 500000 fen and gets the 10000 fen; the payer also pays the
		// 200 fen fee, 10200 in all.
		assertEquals(500000 + 10000, platform.balance(SETTLE));
		assertEquals(1000000 - 10200, platform.balance(CARD));
	}

	@Test
	public void repaymentToATypedCreditCardAfterTheSupportedBankList() {
		MainActivity main = mainScreen();
		click(main, R.id.main_xinyongka);
		BpDysjVisaActivity visa = next(BpDysjVisaActivity.class);
		click(visa, R.id.tv_dysj_sustain);
		SustainBankListXY banks = next(SustainBankListXY.class);
		ListView list = banks.findViewById(R.id.lv_search);
		// The supported bank list has 15 entries.
		assertEquals(15, list.getAdapter().getCount());
		click(banks, R.id.ib_dycf_shouye);
		assertTrue(banks.isFinishing());
		// The bank list was finished by hand, so the return to this screen is played by calling
		// onResume, which starts the swipe again.
		ReflectionHelpers.callInstanceMethod(visa, "onResume"); // back on the repayment screen
		awaitSwipe(visa);
		type(visa, R.id.et_dysj_user, "赵六");
		type(visa, R.id.et_dysj_cardmima, "300");
		click(visa, R.id.bt_dysj_next);
		// a swipe gives the card's number with hidden digits, no card to repay
		assertEquals("信用卡卡号格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(platform.lastRequest().contains("QueryFee.Req"));
		String credit = "6225881234567893";
		// A full credit card number replaces the masked one, and Next then reaches the fee query.
		type(visa, R.id.et_dysj_sjnumber, credit);
		click(visa, R.id.bt_dysj_next);
		BpDysjPayActivity pay = next(BpDysjPayActivity.class);
		assertEquals("(其中手续费1.00元)", text(pay, R.id.tv_dysj_fee));
		assertSuccess(pay(pay, "123456"), txns().get(0));
		// 300 yuan is 30000 fen to the credit card, plus a 100 fen fee from the payer.
		assertEquals(200000 + 30000, platform.balance(credit));
		assertEquals(1000000 - 30100, platform.balance(CARD));
	}

	/** The phone's contacts: one, whose number is written with brackets, a space and a dash. */
	public static class Contacts extends MediaScanner {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The phone numbers Uri gets a number column; any other Uri gets the contact id 7 that
			// the picked contact Uri ends in.
			boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
			MatrixCursor c = new MatrixCursor(new String[] { phones ? Phone.NUMBER : ContactsContract.Contacts._ID });
			// The bracketed number checks that the app strips everything but digits.
			c.addRow(new Object[] { phones ? "(139) 1234-5678" : "7" });
			return c;
		}
	}

	@Test
	public void topUpChargesTheChosenHundredToAKnownCarriersNumber() {
		MainActivity main = mainScreen();
		click(main, R.id.main_chongzhi);
		BpDysjPhoneActivity phone = next(BpDysjPhoneActivity.class);
		type(phone, R.id.et_dysj_sjnumber, "12012345678");
		click(phone, R.id.bt_dysj_next);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The contact pick is played by handing the result straight to the screen once the
		// provider is in place.
		phone.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		// "(139) 1234-5678" loses its brackets, space and dash and becomes 13912345678, a number
		// whose carrier the app looks up.
		assertEquals("13912345678", text(phone, R.id.et_dysj_sjnumber));
		assertEquals("中国移动", text(phone, R.id.tv_dysj_guishu));
		// radio0 picks 100 yuan, which is 10000 fen off the card.
		click(phone, R.id.radio0);
		click(phone, R.id.bt_dysj_next);
		BpDysjPayResultActivity result = pay(next(BpDysjPayActivity.class), "123456");
		Txn t = txns().get(0);
		assertSuccess(result, t);
		assertEquals("￥ 100.00元", text(result, R.id.tv_dysj_guishu1));
		assertEquals("13912345678", t.payee);
		assertEquals(1000000 - 10000, platform.balance(CARD));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "xhdpi")
	public void aDrawnSignatureIsAttachedToTheTransactionAndClosesThePaymentScreens() {
		MainActivity main = mainScreen();
		BpDysjPayResultActivity result = pay(collection(main, "20"), "123456");
		Activity get = Info.getMoneyActivity;
		click(result, R.id.bt_dysj_next);
		// The looper is idled so the signature pad gets its real size before any drawing.
		shadowOf(Looper.getMainLooper()).idle(); // the pad is laid out
		Dialog pad = ShadowDialog.getLatestDialog();
		// Without a stroke the pad refuses to upload and stays open.
		pad.findViewById(R.id.bt_dysj_next).performClick();
		assertEquals("请进行电子签名", ShadowToast.getTextOfLatestToast());
		assertFalse(platform.lastRequest().contains("PicUpload.Req"));
		assertTrue(pad.isShowing());
		ViewGroup board = pad.findViewById(R.id.xieziban);
		// The drawing view is the board's last child.
		View paint = board.getChildAt(board.getChildCount() - 1);
		// One stroke from (10, 10) to (90, 60), down, move, then up.
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 90, 60, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 60, 0));
		pad.findViewById(R.id.bt_dysj_next).performClick();
		awaitDialog("签名上传成功");
		Txn t = txns().get(0);
		assertTrue(t.signed);
		// The signature arrives as MIME Base64 of a JPEG.
		byte[] jpeg = Base64.getMimeDecoder().decode(t.signature);
		Bitmap signature = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// the pad is larger than its first 450 x 320 picture; what it grew by is white too
		assertTrue(signature.getWidth() > 450 || signature.getHeight() > 320);
		// OR-ing 0x0F0F0F into the corner pixel gives all ones only if alpha is FF and each color
		// byte is at least F0, so JPEG noise on white still passes.
		assertEquals(0xFFFFFFFF, signature.getPixel(signature.getWidth() - 1, signature.getHeight() - 1) | 0x0F0F0F);
		// Confirming the upload dialog closes both the result screen and the get-money screen kept
		// in Info.getMoneyActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dysj_apply).performClick();
		assertTrue(result.isFinishing());
		assertTrue(get.isFinishing());
	}

	@Test
	public void lifePaySaysTheServiceIsNotOpenAndGoesBack() {
		MainActivity main = mainScreen();
		click(main, R.id.btn_life_pay_cost);
		BpDysjLifePayCostActivity life = next(BpDysjLifePayCostActivity.class);
		assertTrue(texts(life.getWindow().getDecorView()).contains("暂未开通"));
		click(life, R.id.ib_dycf_shouye);
		assertTrue(life.isFinishing());
	}

	@Test
	public void amountsReachThePlatformInFenWithAtMostTwoDecimals() {
		MainActivity main = mainScreen();
		// Yuan become fen by dropping digits past the second decimal: 0.5 gives 50, and 1.239
		// gives 123, not 124.
		String[][] cases = { { "0.5", "50" }, { "1.239", "123" } };
		for (String[] c : cases) {
			pay(collection(main, c[0]), "123456");
			assertEquals(c[0], Long.parseLong(c[1]), txns().get(0).transAmt);
		}
	}

	private static void assertRefused(BpDysjPayResultActivity result, String why) {
		assertEquals("交易失败", text(result, R.id.tv_dysj_order4));
		assertTrue(text(result, R.id.tv_dysj_order0).contains(why));
	}

	@Test
	public void refusedPaymentsShowThePlatformsReasonAndMoveNoMoney() {
		MainActivity main = mainScreen();
		// A wrong PIN, then a card with 5000 fen asked for 10000, then a card the platform does
		// not know; each reaches a failure screen with the platform's reason.
		assertRefused(pay(collection(main, "10"), "654321"), "密码错误");
		String poor = "6013821234567890042";
		System.setProperty("cswiper.card", poor);
		assertRefused(pay(collection(main, "100"), "888888"), "余额不足");
		System.setProperty("cswiper.card", "6222029999999999999");
		assertRefused(pay(collection(main, "10"), "123456"), "无效卡号");
		assertEquals(1000000, platform.balance(CARD));
		assertEquals(5000, platform.balance(poor));
		// None of the refusals store a transaction or change a balance.
		assertTrue(txns().isEmpty());
	}

	@Test
	public void aReaderOtherThanTheLoggedInOneIsRefusedAndNothingIsSent() {
		MainActivity main = mainScreen();
		String other = "FFFF0000000000E00099";
		System.setProperty("cswiper.ksn", other);
		BpDysjPayActivity pay = collection(main, "10");
		// The pay screen checks the reader's KSN against the one used at login before it fills the
		// card number in.
		assertTrue(dialogTexts().contains("当前刷卡器与登录时刷卡器不匹配"));
		assertEquals("", text(pay, R.id.et_dysj_sjnumber));
		// the right reader swipes, then another one is plugged in before Next
		System.setProperty("cswiper.ksn", KSN);
		click(pay, R.id.bt_dysj_shuaka);
		awaitSwipe(pay);
		typePin(pay, "123456");
		// The reader is swapped after a good swipe, so Next checks the KSN again and sends
		// nothing.
		System.setProperty("cswiper.ksn", other);
		click(pay, R.id.bt_dysj_next);
		awaitDialog("当前刷卡器与登录时刷卡器不匹配");
		assertFalse(platform.lastRequest().contains("Purchase.Req"));
		assertTrue(txns().isEmpty());
	}

	@Test
	public void noNetworkOrAReaderErrorAfterNextClosesTheProgressAndSaysWhy() {
		BpDysjPayActivity pay = collection(mainScreen(), "10");
		awaitSwipe(pay);
		typePin(pay, "123456");
		networkOff();
		click(pay, R.id.bt_dysj_next);
		await("no network", () -> "您的手机当前无可用网络信号".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Util.proDialog);
		networkBack();
		// The progress dialog opens on Next and stays open while the reader works on the PIN.
		click(pay, R.id.bt_dysj_next);
		assertTrue(Util.proDialog.isShowing());
		// A reader error arriving then closes the progress and shows the reader's message.
		pay.onError(-10, "设备无响应"); // the reader fails while it works on the PIN
		assertNull(Util.proDialog);
		assertEquals("设备无响应", ShadowToast.getTextOfLatestToast());
		assertTrue(txns().isEmpty());
	}

	@Test
	public void thePayScreenRefusesNextWithoutSwipeOrSixDigitPin() {
		MainActivity main = mainScreen();
		// With no card the swipe fills nothing, so Next stops at the first check.
		System.setProperty("cswiper.card", "");
		BpDysjPayActivity pay = collection(main, "10");
		click(pay, R.id.bt_dysj_next);
		assertEquals("请先刷卡", ShadowToast.getTextOfLatestToast());
		System.setProperty("cswiper.card", CARD);
		click(pay, R.id.bt_dysj_shuaka);
		awaitSwipe(pay);
		click(pay, R.id.bt_dysj_next);
		assertEquals("请输入银行卡密码", ShadowToast.getTextOfLatestToast());
		// Five digits fail the six-digit PIN format check, and no Purchase request is sent.
		typePin(pay, "12345");
		click(pay, R.id.bt_dysj_next);
		assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(platform.lastRequest().contains("Purchase.Req"));
	}
}
