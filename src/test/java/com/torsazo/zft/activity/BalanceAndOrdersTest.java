package com.torsazo.zft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.torsazo.zft.order.OrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import platform.Platform;

public class BalanceAndOrdersTest extends AppTestBase {

	/** The balance screen, opened from the main screen, after the reader stand-in's swipe. */
	private BpDysjYueActivity balanceScreen() {
		// mainScreen() creates and approves the account and logs in, so every test here begins
		// from a fresh session that the base class reset.
		click(mainScreen(), R.id.main_yue);
		return next(BpDysjYueActivity.class);
	}

	@Test
	public void balanceEnquirySwipesTakesThePinAndShowsTheBalanceWithTheBanksLogo() {
		BpDysjYueActivity yue = balanceScreen();
		awaitSwipe(yue);
		// The masked form keeps the card's first six and last four digits; the full number only
		// travels inside track2Data.
		assertEquals("622202******0123", text(yue, R.id.et_dysj_sjnumber));
		typePin(yue, "123456");
		assertEquals("123456", text(yue, R.id.et_dysj_cardmima));
		click(yue, R.id.bt_dysj_next);
		BpDysjYuejieguoActivity result = next(BpDysjYuejieguoActivity.class);
		String sent = platform.lastRequest();
		assertTrue(sent.contains("BalanceEnquiry.Req"));
		assertTrue(sent.contains("<pin>06123456FFFFFFFF</pin>"));
		assertTrue(sent.contains("<track2Data>" + CARD + "=49121010000000000000</track2Data>"));
		assertTrue(yue.isFinishing());
		assertEquals("￥ 10000.00元", text(result, R.id.tv_dysj_guishu1));
		assertEquals(CARD, text(result, R.id.tv_banknumber));
		assertEquals("中国工商银行", text(result, R.id.tv_bankname));
		// Drawables have no equals, so the logo is compared through their shared constant state.
		assertEquals(result.getResources().getDrawable(R.drawable.dysj_card_list_logo_gs).getConstantState(),
				result.findViewById(R.id.iv_touxiang1).getBackground().getConstantState());
		click(result, R.id.bt_dysj_next);
		assertTrue(result.isFinishing());
	}

	@Test
	public void aWrongPinOrNoNetworkSaysWhyAndStaysOnTheScreen() {
		BpDysjYueActivity yue = balanceScreen();
		awaitSwipe(yue);
		typePin(yue, "654321");
		click(yue, R.id.bt_dysj_next);
		// A wrong PIN still gets an answer from the platform; the app shows it as an alert, stays
		// on this screen and clears the PIN so it can be entered again.
		awaitAlert("密码错误");
		assertFalse(yue.isFinishing());
		assertEquals("", text(yue, R.id.et_dysj_cardmima));

		typePin(yue, "123456");
		networkOff();
		click(yue, R.id.bt_dysj_next);
		// The toast may come later than the click, so the main looper is run until it shows; no
		// progress dialog should be left behind.
		await("no network", () -> "您的手机当前无可用网络信号".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Util.proDialog);
		assertFalse(yue.isFinishing());
	}

	@Test
	public void withoutASwipeOrAFullPinNothingIsSent() {
		// An empty card property makes the swipe yield no number, so Next must stop at the missing
		// swipe.
		System.setProperty("cswiper.card", "");
		BpDysjYueActivity yue = balanceScreen();
		typePin(yue, "123456");
		click(yue, R.id.bt_dysj_next);
		assertEquals("请先刷卡", ShadowToast.getTextOfLatestToast());

		System.setProperty("cswiper.card", CARD);
		// The swipe button starts a new swipe, this time with the card restored.
		click(yue, R.id.bt_dysj_shuaka);
		awaitSwipe(yue);
		type(yue, R.id.et_dysj_cardmima, "");
		click(yue, R.id.bt_dysj_next);
		assertEquals("请输入银行卡密码", ShadowToast.getTextOfLatestToast());
		// A four-digit PIN fills the field but fails the six-digit format check before anything
		// goes out.
		typePin(yue, "1234");
		click(yue, R.id.bt_dysj_next);
		assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(platform.lastRequest().contains("BalanceEnquiry.Req"));
	}

	/** A collection paid at the terminal, sent to the platform as the app's Purchase request is. */
	private void pay(String merchantId, String fen) {
		// Sends the Purchase request straight to the platform, skipping the app, so the list has
		// orders without driving the pay screens three times.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><bppos application=\"Purchase.Req\" version=\"1.0.0\""
				+ " sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"1.0.0\"><terminalId>" + KSN
				+ "</terminalId><transType>100000</transType><merchantOrderId></merchantOrderId><transAmt>" + fen
				+ "</transAmt><currency>156</currency><accountNumber>622202******0123</accountNumber>"
				+ "<pin>06123456FFFFFFFF</pin><track2Data>" + CARD + "=49121010000000000000</track2Data><merchantId>"
				+ merchantId + "</merchantId></bppos>";
		// The platform takes the request as Base64 of its UTF-8 bytes; respCode 0000 confirms the
		// payment was booked.
		assertTrue(platform.handle(Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)))
				.contains("<respCode>0000</respCode>"));
	}

	/** The main screen with three collections of 1, 2 and 3 yuan, two rows a page, then the order list. */
	private OrderActivity ordersOfThreePayments() {
		// With two rows a page, three payments need two pages, which is what the paging test walks
		// through.
		platform.settings().setProperty("page.size", "2");
		MainActivity main = mainScreen();
		// Amounts are in fen, so these are 1, 2 and 3 yuan; paid in that order, the 3 yuan one is
		// the newest.
		for (String fen : new String[] { "100", "200", "300" }) {
			pay(platform.account(PHONE).merchantId, fen);
		}
		click(main, R.id.order_list);
		return next(OrderActivity.class);
	}

	private static LinearLayout rows(OrderActivity list) {
		return (LinearLayout) list.findViewById(R.id.list_Layout);
	}

	/** A finger moving over the list and lifting, with the list scrolled to its end. */
	private static void scrollToEnd(OrderActivity list, boolean move) {
		ScrollView sv = (ScrollView) list.findViewById(R.id.sv_layout);
		// A scroll far past the content stops at its end, so the listener sees the list at its
		// bottom.
		sv.scrollTo(0, 100000);
		View.OnTouchListener touch = shadowOf(sv).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 300; without a move, the lift at y 100 counts as a tap.
		touch.onTouch(sv, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		if (move) {
			// The move to y 100 within 20 ms is what makes the lift count as a scroll that can
			// fetch the next page.
			touch.onTouch(sv, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
		}
		touch.onTouch(sv, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	@Test
	public void ordersShowNewestFirstAndScrollingToTheEndFetchesTheNextPageUntilAllShow() {
		OrderActivity list = ordersOfThreePayments();
		assertTrue(platform.lastRequest().contains("<curPage>1</curPage>"));
		assertEquals(View.GONE, list.findViewById(R.id.rl_dysj_meiyou).getVisibility());
		assertEquals(2, rows(list).getChildCount());
		// Newest first: page 1 holds the 3 and 2 yuan payments.
		assertEquals("代收款|￥ 3.00|", texts(rows(list).getChildAt(0)));
		assertEquals("代收款|￥ 2.00|", texts(rows(list).getChildAt(1)));

		// A tap without a move must not start a fetch, so no loading dialog appears.
		scrollToEnd(list, false);
		assertNull("a tap fetches nothing", Util.loadingDialog);
		// This scroll asks for page 2, which adds the 1 yuan payment as a third row.
		scrollToEnd(list, true);
		await("page 2", () -> rows(list).getChildCount() == 3);
		assertTrue(platform.lastRequest().contains("<curPage>2</curPage>"));
		assertEquals("代收款|￥ 1.00|", texts(rows(list).getChildAt(2)));

		// With all three rows shown, a further scroll only toasts that there are no more orders
		// and fetches nothing.
		scrollToEnd(list, true);
		assertEquals("暂无更多订单", ShadowToast.getTextOfLatestToast());
		assertNull(Util.loadingDialog);
		assertEquals(3, rows(list).getChildCount());
	}

	@Test
	public void aMerchantWithoutPaymentsSeesTheNoOrdersView() {
		click(mainScreen(), R.id.order_list);
		OrderActivity list = next(OrderActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.rl_dysj_meiyou).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.sv_layout).getVisibility());
		// An empty list gets no touch listener, so no scrolling can ask for more pages.
		assertNull(shadowOf((View) list.findViewById(R.id.sv_layout)).getOnTouchListener());
	}

	@Test
	public void tappingAnOrderShowsItsDetailsAndBackReturnsToTheList() {
		OrderActivity list = ordersOfThreePayments();
		// Row 1 is the 2 yuan payment, and the platform's list, also newest first, has it at index
		// 1.
		rows(list).getChildAt(1).findViewById(R.id.re_list).performClick();
		BpDysjOrderDesActivity des = next(BpDysjOrderDesActivity.class);
		assertTrue(platform.lastRequest().contains("Enquiry.Req"));
		Platform.Txn paid = platform.transactions(platform.account(PHONE).merchantId).get(1);
		assertEquals("代收款", text(des, R.id.tv_dysj_des_type));
		assertEquals("￥ 2.00元", text(des, R.id.tv_dysj_des_money));
		assertEquals(paid.transId, text(des, R.id.tv_dysj_des_transid));
		assertEquals(Utils.getTime(paid.transTime), text(des, R.id.tv_dysj_des_time));
		assertEquals("622202******0123", text(des, R.id.tv_dysj_des_card));
		assertEquals("测试商户", text(des, R.id.tv_dysj_des_merchant));
		assertEquals("交易成功", text(des, R.id.tv_dysj_des_status));
		click(des, R.id.ib_dycf_shouye);
		assertTrue(des.isFinishing());
		assertFalse(list.isFinishing());
	}
}
