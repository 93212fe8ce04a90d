/*
 * Robolectric tests of the account flows against the simulated platform from AppTestBase. They
 * cover login for approved and pending accounts, refused and wrong credentials, password reset,
 * the user centre and its pages, logout and the session timeout. Each test drives real activities
 * by typing and clicking. It then waits for a toast, dialog or next activity and checks both the
 * screen and the platform's recorded accounts and requests. The helpers below add access to the
 * saved login preferences, drawable comparison and alert confirmation on top of the base class.
 */
package com.torsazo.zft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.TipLoginDialog;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;

public class AccountTest extends AppTestBase {

	/**
	 * This reads the same preferences file the app uses for the saved login, so tests can see what
	 * login and logout wrote.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Info.SHAREDNAME, Context.MODE_PRIVATE);
	}

	/**
	 * Two loads of one drawable are distinct objects that share a constant state, so comparing
	 * constant states tells which image is shown.
	 */
	private static boolean shows(Activity a, int image, int drawable) {
		return ((ImageView) a.findViewById(image)).getDrawable().getConstantState()
				== a.getResources().getDrawable(drawable).getConstantState();
	}

	private static void awaitToast(String text) {
		// Toasts from the asynchronous requests can arrive after the click returns, so the latest
		// toast is polled rather than read once.
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void confirmAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button handler posted, before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Login with an account under review: the user centre. */
	private BpDysjUserCenterActivity pendingLogin() {
		account("2", "0");
		logIn(PHONE, PASSWORD);
		return pendingUserCentre();
	}

	private static BpDysjUserCenterActivity userCentre(MainActivity main) {
		click(main, R.id.user_center);
		return next(BpDysjUserCenterActivity.class);
	}

	@Test
	public void anApprovedLoginOpensTheMainScreenWithItsLogoSavesTheLoginAndTheNextStartUpUsesIt() {
		approvedAccount("1");
		logIn(PHONE, PASSWORD);
		MainActivity main = next(MainActivity.class);
		assertTrue(shows(main, R.id.ig_logo, R.drawable.dysj_home_logo));
		// The phone is saved as typed, but the password is saved only in an encoded form that must
		// not contain it as plain text.
		assertEquals(PHONE, saved().getString(Info.SHARED_USER, null));
		String mm = saved().getString(Info.SHARED_PSW, "");
		assertFalse(mm.contains(PASSWORD));
		// kept with this install's own key, not one written in the code
		assertFalse(PASSWORD.equals(new String(Utils.Des3Decode(Base64.getMimeDecoder().decode(mm),
				"012345678901234567891234".getBytes()))));

		// With a saved login, a fresh start-up goes straight to the main screen, and the last
		// request it sends is a login.
		open(InitActivity.class);
		next(MainActivity.class);
		assertTrue(platform.lastRequest().contains("AccountLogIn.Req"));
	}

	@Test
	public void aPendingLoginOpensTheUserCentreUnderReview() {
		BpDysjUserCenterActivity centre = pendingLogin();
		// The phone appears with its middle four digits masked.
		assertEquals("1380****8000", text(centre, R.id.user_phone));
		assertEquals("认证中", text(centre, R.id.user_auth_status));
		awaitToast("账号正在审核中,请60秒后重试");
		assertEquals(View.VISIBLE, centre.findViewById(R.id.user_center_refresh).getVisibility());
		// Logging in alone leaves the platform account in its pending status.
		assertEquals("0", platform.account(PHONE).status);
	}

	@Test
	public void refreshShowsTheCountThenTheApprovalOnceAPhotoReachedThePlatform() {
		BpDysjUserCenterActivity centre = pendingLogin();
		awaitToast("账号正在审核中,请60秒后重试");
		String merchantId = platform.account(PHONE).merchantId;
		// One PicUpload request is sent directly to the platform handler, so the account has a
		// photo without going through the photo page.
		platform.handle(Base64.getEncoder().encodeToString(("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"PicUpload.Req\" version=\"1.0.0\"><terminalId>" + KSN + "</terminalId>"
				+ "<picType>idCardFront</picType><picBuffer>/9j/AA==</picBuffer><merchantId>" + merchantId
				+ "</merchantId></bppos>").getBytes()));
		assertEquals(1, platform.account(PHONE).photoCount());

		click(centre, R.id.user_center_refresh);
		// The pattern accepts a one- or two-digit count from 0 to 69.
		await("count on the button", () -> text(centre, R.id.user_center_refresh).matches("[1-6]?[0-9]"));
		awaitToast("账号已通过审核");
		// After approval, the status text, the hidden refresh button and the platform status all
		// change together.
		assertEquals("已认证用户", text(centre, R.id.user_auth_status));
		assertEquals(View.GONE, centre.findViewById(R.id.user_center_refresh).getVisibility());
		assertEquals("1", platform.account(PHONE).status);
	}

	@Test
	public void aWrongPasswordShowsThePlatformsMessageAndEmptyFieldsAreRefused() {
		approvedAccount("2");
		BpDysjLoginActivity login = startUp();
		// Empty fields are refused on the login page itself: the toasts come from its own checks,
		// and no login request reaches the platform.
		tryLogIn(login, "", PASSWORD);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		tryLogIn(login, PHONE, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(platform.lastRequest().contains("AccountLogIn.Req"));

		tryLogIn(login, PHONE, "wrong1");
		awaitAlert("用户名或密码错误");
		// A wrong password keeps the login page current and open, and nothing is saved.
		assertSame(login, Info.currentActivity);
		assertFalse(login.isFinishing());
		assertFalse(saved().contains(Info.SHARED_USER));
	}

	@Test
	public void aPasswordWithMarkupCharactersLogsInAsTyped() {
		// Characters that are special in XML must pass through the request unchanged for this
		// account to log in.
		platform.addAccount(PHONE, "a<b&c1", "2", "1", "测试商户", "张三", SETTLE, "110101199001011234", "");
		logIn(PHONE, "a<b&c1");
		next(MainActivity.class);
	}

	@Test
	public void theReLoginPromptShowsItsTextAndOpensStartUp() {
		startUp();
		// Clicking OK on the re-login prompt must lead back to start-up.
		Util.showTipLoginDialog();
		TipLoginDialog tip = (TipLoginDialog) ShadowDialog.getLatestDialog();
		tip.setContent("提示", "登录已失效，是否重新登录？");
		assertTrue(dialogTexts().startsWith("提示|登录已失效，是否重新登录？|"));
		tip.findViewById(R.id.dialog_ok).performClick();
		next(InitActivity.class);
	}

	@Test
	public void aResetPasswordLogsInAndTheOldOneNoLonger() {
		approvedAccount("2");
		BpDysjLoginActivity login = startUp();
		click(login, R.id.tv_dysj_forget);
		BpDysjChangePsActivity reset = next(BpDysjChangePsActivity.class);
		assertEquals("找回密码", text(reset, R.id.title_text));
		type(reset, R.id.et_dysj_phone, PHONE);
		type(reset, R.id.et_dysj_settlename, "张三");
		type(reset, R.id.et_dysj_newpwd, "new456");
		// With the settlement number and the second password still empty, the completeness toast
		// appears.
		click(reset, R.id.bt_dysj_submit);
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_dysj_settleno, "6228480000000000000");
		type(reset, R.id.et_dysj_newpwd2, "new457");
		// Once all fields are filled but the two passwords differ, the mismatch toast appears
		// instead.
		click(reset, R.id.bt_dysj_submit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_dysj_newpwd2, "new456");
		click(reset, R.id.bt_dysj_submit);
		// A wrong settlement number is refused by the platform, and the stored password stays
		// unchanged.
		awaitAlert("结算账户信息不符");
		assertEquals(PASSWORD, platform.account(PHONE).password);
		confirmAlert();

		type(reset, R.id.et_dysj_settleno, SETTLE);
		click(reset, R.id.bt_dysj_submit);
		awaitDialog("密码设置成功");
		// The success dialog's button finishes the reset page.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dysj_apply).performClick();
		assertTrue(reset.isFinishing());

		// Calling onResume directly points Info.currentActivity at the login page again before the
		// next attempt.
		login.onResume(); // back on the login screen
		// After the reset, the old password fails and the new one logs in.
		tryLogIn(login, PHONE, PASSWORD);
		awaitAlert("用户名或密码错误");
		confirmAlert();
		tryLogIn(login, PHONE, "new456");
		next(MainActivity.class);
	}

	@Test
	public void theUserCentreShowsTheUserInfoPagesUpdateCheckAndPasswordChange() throws Exception {
		MainActivity main = mainScreen();
		assertTrue(shows(main, R.id.ig_logo, R.drawable.ld_home_icon_logo_person));
		BpDysjUserCenterActivity centre = userCentre(main);
		assertEquals("已认证用户", text(centre, R.id.user_auth_status));

		click(centre, R.id.user_info);
		String info = texts(next(UserInfoActivity.class).getWindow().getDecorView());
		// Personal details are shown masked: the name down to its last character, the card to its
		// first six and last four digits, and the ID number to its first four and last two.
		for (String shown : new String[] { "个人账户", "已认证", "*三", "622848******0016", "1101************34" }) {
			assertTrue(shown + " in " + info, info.contains(shown));
		}
		click(centre, R.id.user_about);
		assertPage(next(AboutUsActivity.class), "about.html");
		click(centre, R.id.user_q_a);
		assertPage(next(QandAActivity.class), "qa.html");
		click(centre, R.id.user_check_update);
		// In this setup the update check reports that no newer version exists.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		click(centre, R.id.user_change_psw);
		BpDysjChangePsActivity change = next(BpDysjChangePsActivity.class);
		// Opened from the user centre, the page shows the change-password title and a back label
		// pointing to the centre.
		assertEquals("修改密码", text(change, R.id.title_text));
		assertEquals("个人中心", text(change, R.id.back_text));
	}

	@Test
	public void theUserInfoScreenShowsDashesForMissingOrShortNumbers() {
		// An empty ID number and a three-character value in the last field both display as six
		// dashes.
		platform.addAccount(PHONE, PASSWORD, "1", "1", "测试商户", "张三", SETTLE, "", "123");
		logIn(PHONE, PASSWORD);
		click(userCentre(next(MainActivity.class)), R.id.user_info);
		UserInfoActivity info = next(UserInfoActivity.class);
		assertEquals("------", text(info, R.id.user_info_idno));
		assertEquals("------", text(info, R.id.user_info_zhizhao_no));

		// a registration's answer without the numbers, no account logged in
		BpposClass.accountLogIn = null;
		// The tag is set before parserxml so the handler yields user info. The assertions then
		// check that the bank, ID and last number fields all fall back to dashes.
		SaxParser.parserTag = SaxData.UserInfo;
		BpposClass.userInfo = ((SaxHandler) SaxParser.parserxml("<bppos><respCode>0000</respCode>"
				+ "<realName>李四</realName></bppos>", new SaxHandler())).getUserInfo();
		info = open(UserInfoActivity.class);
		for (int id : new int[] { R.id.user_info_bank, R.id.user_info_idno, R.id.user_info_zhizhao_no }) {
			assertEquals("------", text(info, id));
		}
	}

	private static void assertPage(Activity page, String asset) throws Exception {
		WebView web = (WebView) page.findViewById(R.id.about_content);
		// The recorded URL does not prove the asset exists, so open().close() is called as well
		// and throws if the file is missing.
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		page.getAssets().open(asset).close();
	}

	@Test
	public void logoutForgetsTheSavedLoginAndShowsTheLoginScreen() {
		MainActivity main = mainScreen();
		BpDysjUserCenterActivity centre = userCentre(main);
		click(centre, R.id.user_unregist_login);
		// Logout removes both saved keys and finishes both the main screen and the user centre.
		assertFalse(saved().contains(Info.SHARED_USER) || saved().contains(Info.SHARED_PSW));
		assertTrue(main.isFinishing() && centre.isFinishing());
		next(BpDysjLoginActivity.class);

		// With the login forgotten, the next start-up sends TerminalInit.Req instead of a login.
		startUp();
		assertTrue(platform.lastRequest().contains("TerminalInit.Req"));
	}

	@Test
	public void afterTheSessionTimeTheTimeOutDialogReturnsToStartUpWithoutTheSavedLogin() {
		MainActivity main = mainScreen();
		// The test idles almost a full session and then makes a network call. No dialog may appear
		// one second short of a full session after that call, so the timeout counts from the last
		// network activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Utils.sessionTime - 100));
		click(main, R.id.order_list);
		await("order list", () -> platform.lastRequest().contains("EnquiryList.Req") && Info.netResult != null
				&& Info.netResult.contains("EnquiryList"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Utils.sessionTime - 1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(shadowOf(d).getMessage().toString().startsWith("由于您过长时间未进行任何联网操作"));
		// The timeout dialog is built on the main screen's context.
		assertSame(main, ((ContextWrapper) d.getContext()).getBaseContext());
		assertTrue(Info.isTimeOut);
		confirmAlert();
		// Confirming the dialog clears the saved login, finishes the main screen and returns to
		// start-up.
		assertFalse(saved().contains(Info.SHARED_USER) || saved().contains(Info.SHARED_PSW));
		assertTrue(main.isFinishing());
		next(InitActivity.class);
	}
}
