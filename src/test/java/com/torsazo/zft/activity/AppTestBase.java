package com.torsazo.zft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bbpos.cswiper.CSwiperController;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.ShuaKaDialog;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.sax.SaxHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import platform.Platform;
import platform.PlatformServer;

/**
 * Runs the app against the platform replacement on 127.0.0.1 and the card-reader stand-in; resets the
 * app's static state, which outlives one test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String KSN = "FFFF9876543210E00001";
	protected static final String CARD = "6222021234567890123";

	protected Platform platform;
	private PlatformServer server;

	/**
	 * The system's media scanner, which Android asks to turn the camera's file:// output into a media
	 * Uri for apps that target an SDK below 30; Robolectric has none. It answers with the same file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startPlatform() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		platform = new Platform(new Properties());
		server = new PlatformServer(platform);
		Info.httpURL = server.start(0);
		System.setProperty("cswiper.ksn", KSN);
		System.setProperty("cswiper.card", CARD);
		resetApp();
	}

	@After
	public void stopPlatform() throws Exception {
		// the last request's answer comes back in this test, not as a failure in the next one
		if (Info.currentHttpTask != null) {
			try {
				Info.currentHttpTask.get(20, TimeUnit.SECONDS);
			} catch (CancellationException e) {
				// cancelled by the app
			}
		}
		server.stop();
		resetApp();
	}

	private static void resetApp() {
		Info.currentActivity = Info.currentActivityMain = Info.currentActivity2 = null;
		Info.currentContext = null;
		Info.cuowu = "";
		Info.netResult = null;
		Info.currentHttpTask = null;
		Info.isTimeOut = false;
		Info.activityList.clear();
		Info.zhongduanid = "";
		Info.transType = "";
		Info.imagenubmer = 1;
		Info.imagelist.clear();
		Arrays.fill(Info.strlujing, null);
		Arrays.fill(Info.strname, null);
		Info.index = 0;
		Info.strmoney = "";
		Info.strorderdes = "实时交易";
		Info.getMoneyActivity = Info.kaKaActivity = Info.visaActivity = Info.phoneActivity = Info.yuEActivity = null;
		Info.authStatus = null;
		Info.clearBank();
		BpposClass.init = null;
		BpposClass.userInfo = null;
		BpposClass.accountLogIn = null;
		BpposClass.purchase = null;
		BpposClass.balanceEnquiry = null;
		BpposClass.enquiryOrder = null;
		BpposClass.zongshu = null;
		BpposClass.twoRes = null;
		BpposClass.openPurchase = null;
		Util.proDialog = null;
		Util.loadingDialog = null;
		Util.shuaKDialog = null;
		Util.shuakaDialog = null;
		Utils.flgcr = false;
		ShuaKaDialog.isShuaKa = false;
		SaxHandler.orderItemsList.clear();
		SaxHandler.orderMore.clear();
		InitActivity.keyMap = null;
		if (MyApplication.freshTimer != null) {
			MyApplication.freshTimer.cancel();
			MyApplication.freshTimer = null;
		}
		MyApplication.currentTime = 0;
		MyApplication.timeHandler.removeCallbacksAndMessages(null);
	}

	/** Runs the main looper's due tasks one by one (the clock stays) until the condition holds. */
	protected static void await(String what, BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/** Waits until the app starts the given screen, then builds and shows it as Android would. */
	protected static <T extends Activity> T next(final Class<T> screen) {
		final Intent[] started = new Intent[1];
		await("start of " + screen.getSimpleName(), new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Intent intent;
				while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
						started[0] = intent;
						return true;
					}
				}
				return false;
			}
		});
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "abc123";
	/** The test account's settlement card. */
	protected static final String SETTLE = "6228481234567890016";

	/** The test account as registration and review would leave it: status "1" approved, "0" under review. */
	protected String account(String accountType, String status) {
		return platform.addAccount(PHONE, PASSWORD, accountType, status, "测试商户", "张三", SETTLE,
				"110101199001011234", "91110000123456789X");
	}

	/** An account the platform has approved. */
	protected String approvedAccount(String accountType) {
		return account(accountType, "1");
	}

	/** Start-up through the reader and the platform, up to the login screen. */
	protected static BpDysjLoginActivity startUp() {
		passKeyUpdate(open(InitActivity.class));
		return next(BpDysjLoginActivity.class);
	}

	/** Waits until start-up shows a new terminal's key update, whose keys go to the reader 2 s later on the clock, or leaves. */
	protected static void passKeyUpdate(final InitActivity init) {
		await("key update or the next screen", () -> init.isFinishing() || Util.shuakaDialog != null
				&& texts(Util.shuakaDialog.getWindow().getDecorView()).contains("正在更新密钥"));
		if (!init.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
	}

	/** Start-up, then login with the given account; the screen the login leads to is started, not yet built. */
	protected static void logIn(String phone, String password) {
		tryLogIn(startUp(), phone, password);
	}

	/** Types phone and password on the login screen and taps 登录. */
	protected static void tryLogIn(BpDysjLoginActivity login, String phone, String password) {
		type(login, R.id.et_dysj_phone, phone);
		type(login, R.id.et_dysj_pwd, password);
		click(login, R.id.bt_dysj_login);
	}

	/** Logged in with an approved account: the main screen. */
	protected MainActivity mainScreen() {
		approvedAccount("2");
		logIn(PHONE, PASSWORD);
		return next(MainActivity.class);
	}

	/** The user centre the app started, built with its 60 s count already run out so building it does not wait on its loop. */
	protected static BpDysjUserCenterActivity pendingUserCentre() {
		MyApplication.freshTimer = new Timer();
		MyApplication.currentTime = 0;
		return next(BpDysjUserCenterActivity.class);
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown in a view tree, joined by '|'. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Texts of the newest dialog that is showing. */
	protected static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog", dialog);
		return texts(dialog.getWindow().getDecorView());
	}

	protected static void awaitDialog(final String text) {
		await("dialog with " + text, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** Waits for a shown AlertDialog whose message contains the given text. */
	protected static void awaitAlert(final String message) {
		await("alert " + message, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(message);
			}
		});
	}

	private static final int[] KEYS = { R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3,
			R.id.keyboard_4, R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9 };

	/** Taps the PIN button, the digits on the app's keypad dialog, then its OK. */
	protected static void typePin(Activity screen, String pin) {
		click(screen, R.id.et_dysj_cardmima);
		Dialog keypad = ShadowDialog.getLatestDialog();
		for (char c : pin.toCharArray()) {
			keypad.findViewById(KEYS[c - '0']).performClick();
		}
		keypad.findViewById(R.id.keyboard_ok).performClick();
	}

	/** Waits until the reader's swipe has filled the card number in. */
	protected static void awaitSwipe(Activity screen) {
		await("swipe", () -> text(screen, R.id.et_dysj_sjnumber).length() >= 10);
	}

	protected static CSwiperController reader() {
		return CSwiperController.getInstance();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static NetworkInfo network;

	/** The phone loses its network until {@link #networkBack()}. */
	protected static void networkOff() {
		network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	protected static void networkBack() {
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	protected static void assertScreen(Class<?> screen) {
		assertEquals(screen, Info.currentActivity.getClass());
	}
}
