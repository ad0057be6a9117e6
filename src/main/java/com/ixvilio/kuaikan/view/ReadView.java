/*
 * Plain view that draws a bitmap supplied from outside at its top-left corner. setBitmaps only
 * stores references and does not request a redraw.
 */
package com.ixvilio.kuaikan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ReadView extends View {
	
	private static final String TAG = ReadView.class.getName();
	private Bitmap bitmap = null;
	private Bitmap secondBitmap = null;

	public ReadView(Context context) {
		super(context);
	}
	
	public ReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setBitmaps(Bitmap bitmap, Bitmap secondBitmap){
		this.bitmap = bitmap;
		this.secondBitmap = secondBitmap;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a non-null bitmap has been set.
		if(bitmap != null){
			canvas.save();
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}
	}

}
