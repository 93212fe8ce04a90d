/*
 * Static helpers that build, show and close the app's dialogs and toasts on top of
 * Info.currentContext or Info.currentActivity. Each dialog kind is kept in its own static field so
 * the matching close method can dismiss it later, and creating a new one replaces the stored
 * reference. Text is set after show() because the custom dialogs look up their views in onCreate,
 * which the first show() triggers. The last helper reports the active network.
 */
package com.cr.hxkj.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.torsazo.zft.activity.InitActivity;
import com.torsazo.zft.activity.R;
import com.torsazo.zft.activity.SwiperCancleCallBack;

public class Util {

	public static MyDialog proDialog = null;

	public static ShuaKDialog loadingDialog = null;

	public static ShuaKDialog shuaKDialog = null;

	private static SubmitDialog submitDialog = null;

	public static ShuaKaDialog shuakaDialog = null;

	public static void showToastMsg(String msg) {
		// Adding "" makes a null message display as "null".
		Toast.makeText(Info.currentActivity, "" + msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(String msg) {  
		// Each call makes a new dialog and replaces proDialog, so closeProgressDialog reaches only
		// the latest one.
		proDialog = new MyDialog(Info.currentContext, R.style.mydialog,R.layout.xxoo_dialog);
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.setCancelable(false);
		proDialog.show();     
		proDialog.setText(msg);
	}  

	public static void closeProgressDialog() {
		// The null check and reset make repeated close calls harmless.
		if(proDialog!=null){
			proDialog.dismiss();   
			proDialog= null;
		}
	}
	public static void showCSDialog(int ID,String ok,final String title,final String msg){
		// ID is the layout, and ok picks what SubmitDialog's button does, such as "kaitong" or
		// "psw".
		submitDialog=new SubmitDialog(Info.currentContext, R.style.mydialog, ID, ok);
		submitDialog.setCanceledOnTouchOutside(false);
		submitDialog.setCancelable(false);
		submitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				submitDialog.dismiss();
			}
		});
		submitDialog.show();
		submitDialog.setContent(title,msg);

	}
	
	public static void SCDialog(int ID){
		// Unlike the other loading dialogs, this one can still be cancelled with the back key, and
		// cancelling just dismisses it. No text is set.
		shuaKDialog=new ShuaKDialog(Info.currentContext, R.style.mydialog, ID);
		shuaKDialog.setCanceledOnTouchOutside(false);
		shuaKDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				shuaKDialog.dismiss();
			}
		});
		shuaKDialog.show();
	}
	
	public static void closeSCdialog(){
		if(shuaKDialog!=null){
			shuaKDialog.dismiss();
			shuaKDialog = null;
		}
	}
	public static void showLoadingDialog(String text) {
		// The back key and outside touches are both disabled, so the dialog stays until
		// closeLoadingDialog or dialogErro's confirm dismisses it.
		loadingDialog = new ShuaKDialog(Info.currentContext, R.style.mydialog,R.layout.dysj_loading);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		loadingDialog.show();	
		loadingDialog.setText(text);
	}
	public static void showLoadingDialog(final Camera camera) {
		loadingDialog = new ShuaKDialog(Info.currentContext, R.style.mydialog,R.layout.dysj_loading);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Cancelling with the back key stops the camera's pending autofocus, and the cancel itself
		// dismisses the dialog.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				camera.cancelAutoFocus();
			}
		});
		loadingDialog.show();	
		loadingDialog.setText("正在生成照片");
	}

	public static void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// The reference is cleared even when it was already null.
		loadingDialog = null;
	}

	public static void ShowShuakaDialog(String msg,final SwiperCancleCallBack swiper){
		// Any earlier card dialog is dismissed first, so at most one is showing through this
		// field.
		if(shuakaDialog!=null){
			shuakaDialog.dismiss();
		}
		shuakaDialog = new ShuaKaDialog(Info.currentContext,msg);
		shuakaDialog.setCancelable(true);
		shuakaDialog.setCanceledOnTouchOutside(false);
		shuakaDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// On cancel with isShuaKa true, the swiper callback runs and the reference is
				// dropped. Otherwise the current Activity is finished and the reference is kept.
				if(ShuaKaDialog.isShuaKa){
					swiper.onCancle();
					shuakaDialog = null;
				}else{
					Info.currentActivity.finish();
				}
			}
		});
		shuakaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		shuakaDialog.show();
	}

	public static void closeShuaKaDialog(){
		if(shuakaDialog!=null){
			shuakaDialog.dismiss();
		}
		shuakaDialog = null;
	}

	public static void dialog(String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Info.currentActivity);
		builder.setMessage(name);
		builder.setTitle("提示");
		builder.setCancelable(false);// 弹出的提示不能确定是否去掉提示框
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming closes the current Activity as well as the dialog.
				dialog.dismiss();
				Info.currentActivity.finish();
			}
		});
		builder.create().show();
	}

	public static void dialogErro(String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Info.currentActivity);
		builder.setMessage(name);
		builder.setTitle("提示");
		builder.setCancelable(false);// 弹出的提示不能确定是否去掉提示框
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming dismisses any loading dialog but leaves loadingDialog set and the
				// Activity open.
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static void dialogFinish(String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Info.currentActivity);
		builder.setMessage(name);
		builder.setTitle("提示");
		builder.setCancelable(false);// 弹出的提示不能确定是否去掉提示框
		// The cancel listener and the confirm button both finish the current Activity.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Info.currentActivity.finish();
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Info.currentActivity.finish();
			}
		});
		builder.create().show();
	}

	public static void dialogTimeOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Info.currentActivity);
		builder.setMessage("由于您过长时间未进行任何联网操作，为了您的信息安全我们将退回首页，请重新登录并进行相关操作");
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm the steps run in this order: call Utils.clearSharedPref, reset the
				// timeout flag, set Utils.flgcr, launch InitActivity, then call
				// Utils.finishActivitys.
				dialog.dismiss();
				Utils.clearSharedPref();
				Info.isTimeOut = false;
				Utils.flgcr = true;
				Info.currentContext.startActivity(new Intent(Info.currentContext,InitActivity.class));
				Utils.finishActivitys();
			}
		});
		builder.create().show();
	}

	public static void showTipLoginDialog() {
		// Passes an empty ok string, which TipLoginDialog stores; the dialog can be closed with
		// the back key.
		TipLoginDialog tipllDialog = new TipLoginDialog(Info.currentContext, R.layout.tip_login_dialog, "");
		tipllDialog.setCancelable(true);
		tipllDialog.setCanceledOnTouchOutside(false);
		tipllDialog.show();
	}


	/**
	 * 获取网络连接状态
	 * @param context
	 * @return
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		// Returns null when the context is null, the service is unavailable, or no network is
		// active.
		ConnectivityManager mConnMgr = null;
		NetworkInfo aActiveInfo=null;
		if(context!=null){
			mConnMgr=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(mConnMgr!=null)
				aActiveInfo=mConnMgr.getActiveNetworkInfo();
		}
		return aActiveInfo;

	}

}
