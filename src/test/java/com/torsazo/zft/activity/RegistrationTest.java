/*
 * Drives the registration, photo authentication and collection-opening screens under Robolectric
 * with native graphics, against the platform object kept by AppTestBase. Helpers fill a form, pick
 * a bank through BankActivity and answer each camera request with a real JPEG. Each test then
 * checks the toast, dialog or alert the screen shows and the account the platform stored,
 * including the uploaded pictures.
 */
package com.torsazo.zft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.torsazo.zft.view.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import platform.Platform.Account;

/** Registration, bank choice, photo authentication, opening collection. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the uploaded photos are the camera's real pictures
public class RegistrationTest extends AppTestBase {

	/**
	 * The user centre shows this number as 1390****9000: the first four and last four digits are
	 * kept, and the three digits between them become four stars.
	 */
	private static final String NEW_PHONE = "13900139000";

	/** Takes a button's photo: the camera writes a JPEG to EXTRA_OUTPUT and answers RESULT_OK. */
	private static void photo(Activity screen, int button) throws IOException {
		click(screen, button);
		// The click must have started the camera for a result. Popping that request here lets the
		// same intent be answered below.
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen chooses where the camera writes, so the picture goes to that Uri's path.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A solid red 40 x 30 picture, so photos() can later recognise it by its size and centre
		// colour.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 80, file);
		}
		// The result carries no data intent, so the screen can only find the picture in the file
		// written above.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The button's text changes only once a capture has come back with RESULT_OK.
		assertEquals("已拍摄", text(screen, button));
	}

	/** The picture types the platform holds for the account, each checked to be the camera's red 40 x 30 picture. */
	private static List<String> photos(Account a) {
		for (String data : a.photos.values()) {
			// The MIME decoder accepts line breaks inside the Base64 text, where the basic decoder
			// would fail.
			byte[] jpeg = Base64.getMimeDecoder().decode(data);
			Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			assertEquals(40, b.getWidth());
			assertEquals(30, b.getHeight());
			// (20, 15) is the centre of the 40 x 30 picture. The ranges leave room for JPEG's
			// lossy error around pure red.
			int centre = b.getPixel(20, 15);
			assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) < 60);
		}
		// Keys come in the map's own iteration order, and callers compare them against an ordered
		// list.
		return new ArrayList<>(a.photos.keySet());
	}

	/** The bank button opens BankActivity; waits for SettBankList and lays the list out. */
	private static BankActivity banks(Activity form, int button) {
		click(form, button);
		BankActivity bank = next(BankActivity.class);
		ListView list = bank.findViewById(R.id.myListView);
		// The bank list reaches the adapter asynchronously, so this polls until an adapter is set.
		await("bank list", () -> list.getAdapter() != null);
		// Idling the main looper makes the ListView lay out its rows. Before that, pick() would
		// find no children to tap.
		shadowOf(Looper.getMainLooper()).idle();
		return bank;
	}

	/** Taps the visible row of the named bank; the form gets the focus back. */
	private static void pick(BankActivity bank, String name, Activity form) {
		ListView list = bank.findViewById(R.id.myListView);
		// Only rows on screen are children, so a bank scrolled out of view is never tapped.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).equals(name + "|")) {
				// The child index counts from the first visible row, so the adapter position adds
				// getFirstVisiblePosition(). For example, after the list moves to 3, child 0 is
				// position 3. The loop does not stop at a match.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		// A tap must finish BankActivity. The form is then resumed through its own
		// Instrumentation, read by reflection, so its resume step runs and its bank button can
		// show the pick.
		assertTrue(bank.isFinishing());
		((Instrumentation) ReflectionHelpers.getField(form, "mInstrumentation")).callActivityOnResume(form);
	}

	/**
	 * Valid values for every field the personal and company forms share, with the same password in
	 * both boxes. Only the phone varies, so a test can register a new number, reuse PHONE, or pass
	 * a malformed one.
	 */
	private static void fill(Activity form, String phone) {
		type(form, R.id.et_dysj_mername, "张记小店");
		type(form, R.id.et_dysj_legalname, "张三");
		type(form, R.id.et_dysj_idcard, "11010119900101123X");
		type(form, R.id.et_dysj_settlename, "张三");
		type(form, R.id.et_dysj_settleno, "6222021234567890123");
		type(form, R.id.et_dysj_phone, phone);
		type(form, R.id.et_dysj_pwd, "secret1");
		type(form, R.id.et_dysj_pwd2, "secret1");
		type(form, R.id.et_dysj_regno, "91110000600001760P");
	}

	/** Start-up, the login screen's register link, then the personal form filled in with bank and photos. */
	private static BpDysjApplyGRActivity personalForm(String phone) throws IOException {
		// The register link on the login screen leads to the chooser, and the personal option
		// opens the form.
		click(startUp(), R.id.tv_dysj_regist);
		click(next(BpDysjApplyActivity.class), R.id.re_dysj_geren);
		BpDysjApplyGRActivity form = next(BpDysjApplyGRActivity.class);
		fill(form, phone);
		pick(banks(form, R.id.bt_dysj_bank), "交通银行", form);
		photo(form, R.id.bt_dysj_photo_idfront);
		photo(form, R.id.bt_dysj_photo_idback);
		photo(form, R.id.bt_dysj_photo_bankcard);
		return form;
	}

	/**
	 * The latest toast is the screen's refusal message for the first check that fails.
	 */
	private static void submitted(String toast, Activity form, int button) {
		click(form, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void clickDialogButton() {
		// The success dialog's button uses the id bt_dysj_apply.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dysj_apply).performClick();
	}

	@Test
	public void companyRegistrationHoldsTheAccountPendingWithItsPhotosAndOpensTheUserCentre() throws IOException {
		click(startUp(), R.id.tv_dysj_regist);
		BpDysjApplyActivity apply = next(BpDysjApplyActivity.class);
		click(apply, R.id.re_dysj_merchant);
		BpDysjApplyMERActivity form = next(BpDysjApplyMERActivity.class);
		// Choosing the company option closes the chooser.
		assertTrue(apply.isFinishing());
		click(form, R.id.tv_dysj_agreement);
		// The agreement screen is only consumed by next(). The form stays as it was.
		next(ServiceAgreementActivity.class);
		fill(form, NEW_PHONE);
		type(form, R.id.et_dysj_taxno, "110101600001760");
		type(form, R.id.et_dysj_occno, "60000176-0");
		BankActivity bank = banks(form, R.id.bt_dysj_bank);
		assertEquals("注册", text(bank, R.id.back_text));
		pick(bank, "交通银行", form);
		assertEquals("交通银行", text(form, R.id.bt_dysj_bank));
		// The pick is kept in the static Info.selectBankNo, and the platform later stores the same
		// value as bankNo.
		assertEquals("301", Info.selectBankNo);
		for (int id : new int[] { R.id.bt_dysj_photo_license, R.id.bt_dysj_photo_idfront,
				R.id.bt_dysj_photo_idback, R.id.bt_dysj_photo_bankcard }) {
			photo(form, id);
		}
		click(form, R.id.bt_dysj_submit);
		awaitDialog("资料上传成功");

		Account a = platform.account(NEW_PHONE);
		// Status "0" is the pending account; it becomes "1" once approved. Account type "1" is the
		// company form, while the personal form sends "2".
		assertEquals("0", a.status);
		assertEquals("1", a.accountType);
		assertEquals("secret1", a.password);
		assertEquals("301", a.bankNo);
		assertEquals("110101600001760", a.taxNo);
		assertEquals("60000176-0", a.occNo);
		assertEquals("91110000600001760P", a.regNo);
		assertEquals(Arrays.asList("license", "idFront", "idBack", "bankCard"), photos(a));

		clickDialogButton();
		BpDysjUserCenterActivity centre;
		synchronized (platform) { // holds the enquiry's answer until the first screen is seen
			centre = pendingUserCentre();
			assertEquals("1390****9000", text(centre, R.id.user_phone));
			assertEquals("认证中", text(centre, R.id.user_auth_status));
		}
		// After the lock is released, the platform answers the user centre's enquiry, and the
		// status text changes to the approved one.
		await("approval", () -> text(centre, R.id.user_auth_status).equals("已认证用户"));
		assertEquals("1", platform.account(NEW_PHONE).status);
	}

	@Test
	public void personalRegistrationSendsTypeTwoWithThreePhotosAndShowsTheLicenceNumber() throws IOException {
		BpDysjApplyGRActivity form = personalForm(NEW_PHONE);
		// The personal layout has no tax field and no licence button, so both lookups return null.
		assertNull(form.findViewById(R.id.et_dysj_taxno));
		assertNull(form.findViewById(R.id.bt_dysj_photo_license));
		click(form, R.id.bt_dysj_submit);
		awaitDialog("资料上传成功");
		Account a = platform.account(NEW_PHONE);
		assertEquals("2", a.accountType);
		// The personal form sends the tax number as an empty string.
		assertEquals("", a.taxNo);
		assertEquals(Arrays.asList("idFront", "idBack", "bankCard"), photos(a));
		clickDialogButton();
		click(pendingUserCentre(), R.id.user_info);
		// The 18-character registration number keeps its first four and last two characters: 9111
		// followed by six stars and 0P.
		assertEquals("9111******0P", text(next(UserInfoActivity.class), R.id.user_info_zhizhao_no));
	}

	@Test
	public void afterLogoutTheUserCentreShowsTheNewlyRegisteredAccount() throws IOException {
		// Logging out from the user centre first, so the later check proves the centre shows the
		// new account and not PHONE.
		click(mainScreen(), R.id.user_center);
		click(next(BpDysjUserCenterActivity.class), R.id.user_unregist_login);
		BpDysjApplyGRActivity form = personalForm(NEW_PHONE);
		click(form, R.id.bt_dysj_submit);
		awaitDialog("资料上传成功");
		clickDialogButton();
		BpDysjUserCenterActivity centre;
		synchronized (platform) { // holds the new account's enquiry until the screen is seen
			centre = pendingUserCentre();
			assertEquals("1390****9000", text(centre, R.id.user_phone));
			assertEquals("认证中", text(centre, R.id.user_auth_status));
		}
		await("approval", () -> text(centre, R.id.user_auth_status).equals("已认证用户"));
		assertEquals("1", platform.account(NEW_PHONE).status);
	}

	@Test
	public void aRegisteredPhoneIsRefusedWithThePlatformsMessage() throws IOException {
		// PHONE is already an approved account, so registering it again must fail.
		approvedAccount("2");
		click(personalForm(PHONE), R.id.bt_dysj_submit);
		awaitAlert("该手机号已注册");
		// The loading dialog has to be cleared once the refusal arrives.
		assertNull(Util.loadingDialog);
		assertEquals(PASSWORD, platform.account(PHONE).password);
		// The refused attempt changed nothing on the stored account: the password is still the
		// same and no photos were added.
		assertEquals(0, platform.account(PHONE).photoCount());
	}

	@Test
	public void theFormRefusesIncompleteOrWrongEntriesBeforeSendingAnything() throws IOException {
		BpDysjApplyMERActivity form = open(BpDysjApplyMERActivity.class);
		int submit = R.id.bt_dysj_submit;
		// The checks run in a fixed order: completeness, phone format, ID card, password match,
		// bank, then photos. Each step fixes one fault so the next message shows.
		submitted("请填写完整信息", form, submit);
		// A 10-digit phone number, which stays the only fault once the tax and organisation
		// numbers are typed.
		fill(form, "1390013900");
		submitted("请填写完整信息", form, submit); // tax and organisation numbers are required here
		type(form, R.id.et_dysj_taxno, "110101600001760");
		type(form, R.id.et_dysj_occno, "60000176-0");
		submitted("手机号码格式不正确", form, submit);
		type(form, R.id.et_dysj_phone, NEW_PHONE);
		// The 10-character ID number fails the format check, while the 18-character one below
		// passes.
		type(form, R.id.et_dysj_idcard, "1101011990");
		submitted("身份证号码格式不正确", form, submit);
		type(form, R.id.et_dysj_idcard, "110101199001011234");
		type(form, R.id.et_dysj_pwd2, "secret2");
		submitted("两次输入的密码不一致", form, submit);
		type(form, R.id.et_dysj_pwd2, "secret1");
		submitted("请选择开户银行", form, submit);
		pick(banks(form, R.id.bt_dysj_bank), "光大银行", form);
		photo(form, R.id.bt_dysj_photo_idfront);
		// Only the ID front was taken, and the company form asks for the licence photo first.
		submitted("请拍摄营业执照", form, submit);
		// None of the refusals sent a registration request to the platform.
		assertFalse(platform.lastRequest().contains("AccountRegist"));
	}

	private static void touch(SideBar bar, char letter) {
		// Aims at the middle of the letter's slice of a 26-letter bar. For 'M', 'M' - 'A' is 12,
		// so y = 12.5 × height / 26; on a 520-pixel bar that is 250.
		float y = (letter - 'A' + 0.5f) * bar.getHeight() / 26;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Idling lets the list apply the scroll the bar requested.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "zh-rCN") // BankActivity's Collator follows the default locale; en-US is not pinyin order
	public void banksAreInPinyinOrderAndTheLetterBarMovesToTheFirstBankOfALetter() {
		BpDysjApplyMERActivity form = open(BpDysjApplyMERActivity.class);
		BankActivity bank = banks(form, R.id.bt_dysj_bank);
		ListView list = bank.findViewById(R.id.myListView);
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i));
		}
		assertEquals(Arrays.asList("光大银行", "华夏银行", "交通银行", "民生银行", "平安银行", "浦发银行", "兴业银行",
				"邮政储蓄银行", "招商银行", "中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "中信银行"), names);
		SideBar bar = bank.findViewById(R.id.sideBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		touch(bar, 'M');
		// Index 3 is the first name under M in the expected order above.
		assertEquals(3, list.getFirstVisiblePosition());
		assertEquals("民生银行|", texts(list.getChildAt(0)));
		touch(bar, 'A'); // no bank starts with A: the list stays
		assertEquals(3, list.getFirstVisiblePosition());
		pick(bank, "中国工商银行", form); // a row recycled by the move: its tag must be its new position
		assertEquals("102", Info.selectBankNo);
		assertEquals("中国工商银行", text(form, R.id.bt_dysj_bank));
	}

	@Test
	public void photoAuthenticationUploadsEachPhoto() throws IOException {
		mainScreen();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BpLdswPhotoAuthActivity.class)
				.putExtra("isShowTip", true);
		// The activity is built directly because it reads isShowTip from its starting intent. The
		// tip and back text differ from the route through the success screen.
		BpLdswPhotoAuthActivity auth = Robolectric.buildActivity(BpLdswPhotoAuthActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_ldsw_tip).getVisibility());
		assertEquals("主页", text(auth, R.id.back_text));
		photo(auth, R.id.bt_ldsw_photo_idfront);
		// With only the front taken, submit asks for the back.
		submitted("请拍摄身份证反面", auth, R.id.bt_ldsw_submit);
		photo(auth, R.id.bt_ldsw_photo_idback);
		photo(auth, R.id.bt_ldsw_photo_handheld);
		click(auth, R.id.bt_ldsw_submit);
		awaitDialog("资料上传成功");
		assertEquals(Arrays.asList("idFront", "idBack", "handheld"), photos(platform.account(PHONE)));
	}

	@Test
	public void openingCollectionStoresTheSettlementCardUploadsItsPhotoAndReturnsToMain() throws IOException {
		mainScreen();
		BpLdswShouKuanAuthActivity open = open(BpLdswShouKuanAuthActivity.class);
		type(open, R.id.et_ldsw_mername, "李记小店");
		type(open, R.id.et_ldsw_settlename, "李四");
		type(open, R.id.et_ldsw_settleno, "6222029876543210");
		// The bank is checked before the settlement card photo.
		submitted("请选择开户银行", open, R.id.bt_ldsw_submit);
		BankActivity bank = banks(open, R.id.bt_ldsw_bank);
		assertEquals("开通收款", text(bank, R.id.back_text));
		pick(bank, "交通银行", open);
		assertEquals("交通银行", text(open, R.id.bt_ldsw_bank));
		submitted("请拍摄结算卡", open, R.id.bt_ldsw_submit);
		photo(open, R.id.bt_ldsw_photo_bankcard);
		click(open, R.id.bt_ldsw_submit);
		awaitDialog("收款开通成功");
		Account a = platform.account(PHONE);
		assertEquals("李记小店", a.merchantName);
		assertEquals("李四", a.settleAccountName);
		assertEquals("6222029876543210", a.settleAccountNo);
		assertEquals("301", a.bankNo);
		// The collection screen stores its one picture under the key "card".
		assertEquals(Arrays.asList("card"), photos(a));
		clickDialogButton();
		next(MainActivity.class);
		// The screen finished itself after opening MainActivity.
		assertTrue(open.isFinishing());
	}

	@Test
	public void theApplicationSuccessScreenLeadsToPhotoAuthenticationOrTheMainScreen() {
		mainScreen();
		BpLdswApplyGRSucessActivity done = open(BpLdswApplyGRSucessActivity.class);
		click(done, R.id.btn_shiren);
		// Opened from the success screen, photo authentication hides its tip and shows a plain
		// back text.
		BpLdswPhotoAuthActivity auth = next(BpLdswPhotoAuthActivity.class);
		assertEquals("返回", text(auth, R.id.back_text));
		assertEquals(View.GONE, auth.findViewById(R.id.tv_ldsw_tip).getVisibility());
		click(done, R.id.btn_tomain);
		next(MainActivity.class);
		// The button to the main screen also finishes the success screen, which the photo button
		// did not.
		assertTrue(done.isFinishing());
	}
}
