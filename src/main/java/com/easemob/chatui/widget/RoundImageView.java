/*
 * Paints its bitmap drawable stretched to the view size and clipped to an oval; the shader is
 * rebuilt at layout when the size changed or a setImage call set the update flag.
 */
package com.easemob.chatui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
	private int width = 0;
	private int height = 0;
	private Paint paint = null;
	private RectF rect = null;
	// update image source
	private int update = 1;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setAntiAlias(true);

	}

	/**
	 * Needs a BitmapDrawable. With no size yet update stays 1, so the next layout retries.
	 */
	private void updateImageSource() {
		if (null != getDrawable()) {
			width = getWidth();
			height = getHeight();
			if (0 != width && 0 != height) {
				Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
				// Stretched to exactly the view size, ignoring aspect ratio.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				BitmapShader shader = new BitmapShader(bitmap,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				rect = new RectF(0, 0, width, height);
				update = 0;
			}
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		update = 1;
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		update = 1;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		update = 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (0 != width && 0 != height && null != getDrawable()) {
			if (1 == update)
				updateImageSource();
			// Radii equal to the full width and height are too big for the rect and get scaled to
			// half of each side, giving an oval that fills the view, e.g. a circle at 100x100.
			canvas.drawRoundRect(rect, width, height, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		int h = bottom - top;
		if (1 == update || width != w || height != h)
			updateImageSource();
	}

}
