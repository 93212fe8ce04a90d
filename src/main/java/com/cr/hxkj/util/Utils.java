/*
 * Static helpers shared across the app: a session countdown, time formatting, Base64 transport
 * encoding, debug logging, 3DES with a per-install random key, down-sampled photo decoding, a
 * masked digit keypad dialog, and cleanup of saved credentials and open activities. The countdown
 * state lives in static fields, so getCR, the countDown Runnable and Util.dialogTimeOut share one
 * timer. getCR does nothing until something sets flgcr to true.
 */
package com.cr.hxkj.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torsazo.zft.activity.R;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Utils {

	/**
	 * 会话计时是否可以(重新)开始；超时后为 false，直到超时对话框确认
	 */
	public static boolean flgcr = false;

	/**
	 * 无联网操作的最长时间(秒)
	 */
	public static int sessionTime = 600;

	private static Handler crHandler;

	/**
	 * 每秒减少剩余时间，到 0 时提示超时
	 */
	private static final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			// Runs once per second on the main looper and reschedules itself while time remains.
			// Starting from sessionTime = 600, it reaches 0 and times out about 600 seconds after
			// the last getCR.
			Info.remainTime--;
			if (Info.remainTime > 0) {
				crHandler.postDelayed(this, 1000);
			} else {
				Info.isTimeOut = true;
				flgcr = false;
				Util.dialogTimeOut();
			}
		}
	};

	/**
	 * 重新开始会话计时(每次请求服务器都算一次操作)
	 */
	public static void getCR() {
		if (!flgcr) {
			return;
		}
		if (crHandler == null) {
			crHandler = new Handler(Looper.getMainLooper());
		}
		// Removing the pending tick first keeps a single countdown chain; otherwise each call
		// would add a chain and time would drop faster.
		crHandler.removeCallbacks(countDown);
		Info.remainTime = sessionTime;
		crHandler.postDelayed(countDown, 1000);
	}

	/**
	 * 发送时间 yyyyMMddHHmmss
	 */
	public static String getSendTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 显示用的时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(String time) {
		// Null, or any length other than the 14 characters of getSendTime's format, is returned
		// unchanged.
		if (time == null || time.length() != 14) {
			return time;
		}
		return Info.getDate(time, "01") + " " + Info.getDate(time, "02");
	}

	/**
	 * 请求报文的传输编码：UTF-8 字节的 Base64
	 */
	public static String encode(String xml) throws Exception {
		return Base64.encodeToString(xml.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	public static void getLog(String tag, Object msg) {
		if (Info.isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	private static Cipher des3(int mode, byte[] key) throws Exception {
		// With PKCS5 padding the output is the input length rounded up to a multiple of 8, so 5
		// bytes give 8 and 8 bytes give 16. DESedeKeySpec throws for keys shorter than 24 bytes.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
		return cipher;
	}

	/**
	 * 3DES加密，返回 Base64 文本
	 */
	public static String Des3Encode(String text, byte[] key) {
		try {
			// Any failure, including a short key, yields "" instead of an exception; successful
			// output carries Base64.DEFAULT line breaks.
			return Base64.encodeToString(des3(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
		} catch (Exception e) {
			getLog("Des3Encode", e.toString());
			return "";
		}
	}

	/**
	 * 3DES解密
	 */
	public static byte[] Des3Decode(byte[] data, byte[] key) {
		try {
			return des3(Cipher.DECRYPT_MODE, key).doFinal(data);
		} catch (Exception e) {
			getLog("Des3Decode", e.toString());
			return new byte[0];
		}
	}

	/**
	 * 本机保存密码用的3DES密钥：首次使用时随机生成，只存在本应用的私有设置里
	 */
	public static byte[] getPswKey(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Info.SHAREDNAME, Context.MODE_PRIVATE);
		String key = settings.getString(Info.SHARED_PSWKEY, "");
		// Generated once per install as 24 random bytes, exactly a DESede key, and stored as
		// NO_WRAP Base64. Later calls decode the stored text, so the same key returns until the
		// preference is removed.
		if (key.equals("")) {
			byte[] bytes = new byte[24];
			new SecureRandom().nextBytes(bytes);
			key = Base64.encodeToString(bytes, Base64.NO_WRAP);
			settings.edit().putString(Info.SHARED_PSWKEY, key).commit();
		}
		return Base64.decode(key, Base64.DEFAULT);
	}

	/**
	 * 读取照片文件，较大的照片按比例缩小
	 */
	public static Bitmap decodeByUIL(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size until the longer side fits within 1280. A 4000x3000 photo goes
		// 4000, 2000, 1000, so it decodes at inSampleSize 4, about 1000x750. An unreadable file
		// leaves outWidth at -1, so the loop stops at 1 and decodeFile returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1280) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 数字密码键盘：最多 maxLength 位数字写入目标按钮，界面上隐藏数字
	 */
	public static void PswKeyBoard(Activity activity, View target, int targetId, final int maxLength,
			boolean showDigits, Runnable onOk, Runnable onCancel, String title, int theme, int layout) {
		final TextView field = (TextView) target;
		final StringBuilder digits = new StringBuilder();
		final Dialog dialog = new Dialog(activity, theme);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.keyboard_title)).setText(title);
		final TextView input = (TextView) dialog.findViewById(R.id.keyboard_input);
		int[] keys = { R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
				R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9,
				R.id.keyboard_delete };
		View.OnClickListener press = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete on an empty entry does nothing, and digits past maxLength are ignored.
				if (v.getId() == R.id.keyboard_delete) {
					if (digits.length() > 0) {
						digits.deleteCharAt(digits.length() - 1);
					}
				} else if (digits.length() < maxLength) {
					// Appends the key's own label, so each key's text must be its digit.
					digits.append(((TextView) v).getText());
				}
				// The regex dot matches any character, so every digit shows as ●.
				input.setText(digits.toString().replaceAll(".", "●"));
			}
		};
		for (int key : keys) {
			dialog.findViewById(key).setOnClickListener(press);
		}
		dialog.findViewById(R.id.keyboard_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				field.setTransformationMethod(PasswordTransformationMethod.getInstance());
				field.setText(digits.toString());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 清除保存的用户名和密码
	 */
	public static void clearSharedPref() {
		SharedPreferences.Editor editor = Info.currentContext
				.getSharedPreferences(Info.SHAREDNAME, Context.MODE_PRIVATE).edit();
		editor.remove(Info.SHARED_USER);
		editor.remove(Info.SHARED_PSW);
		editor.commit();
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public static void finishActivitys() {
		// Skips activities already finishing, then empties the list so a later call finishes none
		// of them twice.
		for (Activity activity : Info.activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		Info.activityList.clear();
	}
}
