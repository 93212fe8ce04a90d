/*
 * Runs the start-up screen against the platform in each of the cases it handles: a new terminal's
 * key update and InitNotify, a terminal that is already set up, a missing reader, no network with
 * a retry, forced and optional updates, a disabled terminal, the back key and an incoming call.
 * Each test opens InitActivity itself and waits on the main looper for the dialog, alert or next
 * screen.
 */
package com.torsazo.zft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.bbpos.cswiper.CSwiperController;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InitActivityTest extends AppTestBase {

	@Test
	public void startUpUpdatesTheReaderKeysOnceThenOpensLogin() {
		startUp();
		assertEquals(KSN, Info.zhongduanid);
		// The InitNotify answer can come after the login screen opens, so the test waits for the
		// platform to mark the terminal as done.
		await("InitNotify", () -> platform.terminalDone(KSN));
		assertTrue(platform.lastRequest().contains("InitNotify.Req"));
		// a configured terminal gets no keys and goes straight to login
		open(InitActivity.class);
		next(BpDysjLoginActivity.class);
		assertFalse(platform.lastRequest().contains("InitNotify.Req"));
		assertTrue(platform.lastRequest().contains("TerminalInit.Req"));
	}

	@Test
	public void theReaderCountdownTicksOnTheClockWithoutHoldingTheMainThread() {
		InitActivity init = open(InitActivity.class);
		long start = System.nanoTime();
		// The countdown message is handled here on the test thread; the handler must return within
		// 300 ms and leave the waiting to the looper's clock.
		init.handler.dispatchMessage(Message.obtain(init.handler, 0));
		assertTrue(System.nanoTime() - start < 300_000_000L);
	}

	@Test
	public void withoutAReaderItAsksToPlugOneIn() {
		System.setProperty("cswiper.ksn", "");
		open(InitActivity.class);
		awaitDialog("请插入您的刷卡器");
		// With no reader there is no KSN to send, so no platform answer is ever stored.
		assertEquals(null, Info.netResult);
	}

	@Test
	public void withoutNetworkItOffersARetry() {
		networkOff();
		InitActivity init = open(InitActivity.class);
		awaitAlert("当前手机没有网络信号");
		networkBack();
		// The positive button retries with the network back, and start-up then goes on as usual.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		passKeyUpdate(init);
		next(BpDysjLoginActivity.class);
	}

	@Test
	public void aForcedUpdateOffersOnlyTheDownload() {
		platform.settings().setProperty("version.lowest", "2");
		InitActivity init = open(InitActivity.class);
		passKeyUpdate(init);
		awaitAlert("客户端有功能性更新");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click posts its work, so the looper is idled before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/download/zft.apk"));
		assertTrue(init.isFinishing());
	}

	@Test
	public void anOptionalUpdateCanBeDeclined() {
		platform.settings().setProperty("version.newest", "2");
		passKeyUpdate(open(InitActivity.class));
		awaitAlert("客户端有体验性更新");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		next(BpDysjLoginActivity.class);
	}

	@Test
	public void otherAnswersShowThePlatformsMessage() {
		platform.settings().setProperty("terminal.disabled", KSN);
		open(InitActivity.class);
		awaitAlert("终端已停用");
	}

	@Test
	public void backTwiceWithinOneAndAHalfSecondsLeaves() {
		System.setProperty("cswiper.ksn", "");
		InitActivity init = open(InitActivity.class);
		// The first press only warns; both presses happen at the same clock time, inside the
		// interval the app allows.
		init.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(init.isFinishing());
		init.onBackPressed();
		assertTrue(init.isFinishing());
	}

	@Test
	public void anIncomingCallStopsAWorkingReader() {
		System.setProperty("cswiper.card", "");
		InitActivity init = open(InitActivity.class);
		passKeyUpdate(init);
		next(BpDysjLoginActivity.class);
		reader().startCSwiperWithRandomNumber("00");
		assertEquals(CSwiperController.CSwiperControllerState.STATE_RECORDING, reader().getCSwiperState());
		((MyApplication) init.getApplication()).startCallStateService();
		// The call state service must be running first; it reacts to this broadcast by stopping
		// the reader and dismissing the swipe dialog.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.bbpos.cswiper.INCOMING_CALL"));
		await("reader stopped", () -> reader().getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE);
		assertEquals(null, Util.shuakaDialog);
	}
}
