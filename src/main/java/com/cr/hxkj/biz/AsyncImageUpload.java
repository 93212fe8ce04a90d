/*
 * Turns the first Info.imagenubmer photo paths in Info.strlujing into full-quality Base64 JPEG
 * strings appended to Info.imagelist. Then, on the main thread, it constructs an AsyncImage for
 * the first one, named by Info.strname[0] and carrying the terminal id and the isKT flag
 * unchanged.
 */
package com.cr.hxkj.biz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

import java.io.ByteArrayOutputStream;

public class AsyncImageUpload extends AsyncTask<Integer, Integer, String> {
	private BitmapFactory.Options opts = new BitmapFactory.Options();
	private boolean isKT;

	public AsyncImageUpload(boolean IsKT) {
		opts.inSampleSize = 0;
		isKT = IsKT;
	}

	// 该方法运行于线程(后台线程执行)
	@Override
	protected String doInBackground(Integer... params) {
		for (int i = 0; i < Info.imagenubmer; i++) {
			
			//with UIL 
			Info.imagelist.add(Base64.encodeToString(Bitmap2Bytes(Utils.decodeByUIL(Info.strlujing[i])), Base64.DEFAULT));
		}
		return null;
	}

	// 该方法运行于主线程,后台任务完成后上传第一张图片
	@Override
	protected void onPostExecute(String result) {

		// Reads index 0, so Info.imagelist must be non-empty. Any entries left from an earlier run
		// would come first.
		new AsyncImage(Info.zhongduanid, Info.strname[0],
				Info.imagelist.get(0),
				isKT);
	}

	@Override
	// 该方法运行于主线程(主线程执行)
	protected void onPreExecute() {
		Util.showLoadingDialog("正在上传第 1 张图片");
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
