/*
 * Shows a signature pad dialog, captures strokes drawn with a finger, and on confirmation sends
 * the signature with the current purchase details. The inner PaintView keeps finished strokes in
 * an off-screen bitmap and the stroke in progress in a Path, and onDraw combines the two. The
 * isWrite flag is shared between the view and the dialog: any touch sets it, the clear button
 * resets it, and the confirm button only sends when it is set. On confirm, the bitmap is turned
 * into JPEG bytes, then Base64, wrapped in XML, encrypted with Utils.Des3Encode and handed to
 * AsyncAutograph.
 */
package com.torsazo.handwriting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torsazo.zft.activity.R;
import com.cr.hxkj.biz.AsyncAutograph;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

import java.io.ByteArrayOutputStream;

public class WritePadDialog extends Dialog {

    PaintView mView;
    static final int BACKGROUND_COLOR = Color.WHITE;
    static final int BRUSH_COLOR = Color.BLACK;
    int mColorIndex;
    WindowManager.LayoutParams params;
    Context  context;
    /**
     * True once any touch reaches PaintView, even a single tap; the confirm button refuses to send
     * while it is false.
     */
    boolean isWrite = false;
    
    public WritePadDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws, so
        // these two calls stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_xzb);
        // The drawing view is built in code and placed into the xieziban container from the
        // layout, not inflated from XML.
        mView = new PaintView(context);
        mView.setBackgroundColor(BACKGROUND_COLOR);
        RelativeLayout reliLayout=(RelativeLayout) findViewById(R.id.xieziban);
        reliLayout.addView(mView);
        mView.requestFocus();
        Button btnClear = (Button) findViewById(R.id.bt_dysj_apply);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mView.clear();
                isWrite = false;
            }
        });
       Button btnOk=(Button) findViewById(R.id.bt_dysj_next);
       btnOk.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			try{
				if(mView.getCachebBitmap() != null){
					// Base64.DEFAULT inserts line breaks into the encoded text, and these go into
					// the XML unchanged.
					String qianm = Base64.encodeToString(Bitmap2Bytes(mView.getCachebBitmap()),Base64.DEFAULT);
					// With no network only a toast is shown and nothing is sent, but control still
					// reaches dismiss() below, so the dialog closes.
					if(Util.getActiveNetwork(Info.currentContext) == null){
						Toast.makeText(Info.currentActivity, "您的手机当前无可用网络信号", Toast.LENGTH_LONG).show();
					}else{
						// Without a stroke the early return skips dismiss(), so the dialog stays
						// open for the user to sign.
						if(isWrite){
							 // Only merchantOrderId is checked for null and replaced by an empty
							 // string; the other purchase fields go in exactly as their getters
							 // return them.
							 String xml = "<sign>" + "<terminalId>" + Info.zhongduanid + "</terminalId>" 
											+ "<picBuffer>" + qianm + "</picBuffer>"+
											 "<merchantOrderId>"+ (BpposClass.purchase.getMerchantOrderId()==null?"":BpposClass.purchase.getMerchantOrderId()) +"</merchantOrderId>"+
											 "<merchantOrderTime>"+ BpposClass.purchase.getTransTime() + "</merchantOrderTime>"+
											 "<transType>"+BpposClass.purchase.getTransType()+"</transType>"+
											 "<transAmt>"+BpposClass.purchase.getTransAmt()+"</transAmt>"+
											 "<transId>"+BpposClass.purchase.getTransId()+"</transId>"+
											 "</sign>";
							 // The XML is encrypted with the fixed key bytes, and the result is
							 // passed with the terminal id and the "orderSign" action to
							 // AsyncAutograph.
							 String imagestr =  Utils.Des3Encode(xml, "123456789012345678901234".getBytes());
							 new AsyncAutograph(Info.zhongduanid,"orderSign",imagestr);
						}else{
							Toast.makeText(Info.currentActivity, "请进行电子签名", Toast.LENGTH_LONG).show();
							return;
						}
						
					}
				}
				
			  // Reached after a send, with no network, or when there is no bitmap; an exception
			  // above skips it, so the dialog stays open and only the stack trace is printed.
			  dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	});
       
       Button btnCancel = (Button) findViewById(R.id.bt_guanbi);
       btnCancel.setOnClickListener(new View.OnClickListener() {
           public void onClick(View arg0) {
               // cancel() notifies any cancel listener before it dismisses, unlike the dismiss()
               // used on confirm.
               cancel();
           }
       });
    }

    /**
     * JPEG at quality 100 drops the alpha channel; the cache is filled with white first, so the
     * image keeps a white background.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
    /**
     * Stroke points arrive through onTouchEvent, and each stroke is written into cachebBitmap when
     * the finger lifts.
     */
    class PaintView extends SurfaceView {

        private Paint paint;
        private Canvas cacheCanvas;
        private Bitmap cachebBitmap;
        private Path path;
        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        /**
         * Last touch point; it serves as the control point of the next curve segment and as the
         * start of a new stroke.
         */
        private float cur_x, cur_y;

        public PaintView(Context context) {
            super(context);
            init();
        }

        private void init() {
            paint = new Paint();
            paint.setStrokeWidth(6f);
            paint.setDither(true); // 获取更清晰的图像采样
            paint.setFilterBitmap(true);// 过滤一些
            paint.setStrokeJoin(Paint.Join.ROUND);// 设置接合处为圆弧
            paint.setStyle(Paint.Style.STROKE);// 设置绘制模式
            paint.setColor(BRUSH_COLOR);

            path = new Path();
            // Starts at 450x320; onSizeChanged enlarges it when the view turns out bigger.
            cachebBitmap = Bitmap.createBitmap(450, 320,
                    Bitmap.Config.ARGB_8888); // 创建固定大小的缓存区，尺寸变化时在onSizeChanged中扩大

            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(BACKGROUND_COLOR);
        }

        /**
         * Paints the whole cache white, then restores the black brush. The in-progress path is not
         * reset, so a stroke still being drawn stays on screen.
         */
        public void clear() {
            if (cacheCanvas != null) {
                paint.setColor(BACKGROUND_COLOR);
                cacheCanvas.drawPaint(paint);
                paint.setColor(Color.BLACK);
                cacheCanvas.drawColor(BACKGROUND_COLOR);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Committed strokes are drawn first, and the live path on top of them.
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The cache only grows, never shrinks. For example, with the cache at 450x320 and a
            // view of 600x300, only the width is short, so a 600x320 bitmap is made, filled white,
            // and the old one is copied in at its top-left.
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
            if (curW >= w && curH >= h) {
                return;
            }

            if (curW < w)
                curW = w;
            if (curH < h)
                curH = h;

            Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
                    Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            newCanvas.drawColor(BACKGROUND_COLOR);
            if (cachebBitmap != null) {
                newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            cachebBitmap = newBitmap;
            cacheCanvas = newCanvas;
            return;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                cur_x = x;
                cur_y = y;
                path.moveTo(cur_x, cur_y);
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the new point the end point, which
                // gives a smoother line than straight segments.
                path.quadTo(cur_x, cur_y, x, y);
                cur_x = x;
                cur_y = y;
                break;
            case MotionEvent.ACTION_UP:
                // The finished stroke is drawn into the cache and the path is cleared, so onDraw
                // does not draw it a second time.
                cacheCanvas.drawPath(path, paint);
                path.reset();
                break;
            }
            invalidate();
            isWrite = true;
            return true;
        }

    }
}
