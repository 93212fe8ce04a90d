package com.torsazo.zft.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as README says (mvn test -Dtest=StartApp): the platform replacement on 127.0.0.1, the
 * reader stand-in plugged in, the launcher through the guide's skip and start-up to the login screen.
 * Prints each screen's visible texts and saves a picture of it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	private static int shot = 0;

	private static void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++shot, screen.getClass().getSimpleName());
		System.out.println("== " + name + ": " + texts(root).replace('\n', ' '));
		Dialog dialog = ShadowDialog.getLatestDialog();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			System.out.println("   dialog: " + texts(window).replace('\n', ' '));
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void run() throws Exception {
		WelcomeActivity guide = open(WelcomeActivity.class);
		show(guide);
		click(guide, R.id.jump_donghua);
		// The platform answers under its lock: holding it shows start-up while the terminal waits.
		InitActivity init;
		synchronized (platform) {
			show(init = next(InitActivity.class));
		}
		awaitDialog("正在更新密钥");
		shadowOf(Looper.getMainLooper()).idle(); // the dialog is laid out for its new text
		show(init);
		passKeyUpdate(init);
		show(next(BpDysjLoginActivity.class));
	}
}
