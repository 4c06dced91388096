/*
 * Draws its image as a rounded rectangle. The current drawable is turned into a bitmap, scaled to
 * the view size and set as a shader on the paint, and onDraw paints a round rect inside the
 * padding with that shader. The shader is rebuilt only when needed: setting a new image raises the
 * update flag, and onLayout rebuilds when the flag is raised or the size has changed.
 */
package com.ralderex.renrencupid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralderex.renrencupid.R;

public class RoundImageView extends ImageView {
	private Paint paint;
	private int radiusX = 0;
	private int radiusY = 0;
	private RectF rect;
	private int width;
	private int height;
	/**
	 * 1 means the shader must be rebuilt from the current drawable; updateImageSource sets it back
	 * to 0.
	 */
	private int update = 1;

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundImageView(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// index 0: corner radius attribute
		if (a.hasValue(0)) {
			radiusX = a.getDimensionPixelSize(0, 0);
			radiusY = radiusX;
		}
		a.recycle();
	}

	private void updateImageSource() {
		if (getDrawable() == null) {
			return;
		}
		width = getWidth();
		height = getHeight();
		if (0 == width || 0 == height) {
			return;
		}
		// A BitmapDrawable supplies its bitmap; other drawable types are rendered into one.
		Drawable d = getDrawable();
		Bitmap bmp;
		if (d instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable)d).getBitmap();
		} else {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Rect oldBounds = d.copyBounds();
			// Bounds are saved and restored so that drawing into the bitmap leaves the drawable's
			// own placement unchanged.
			d.setBounds(0, 0, width, height);
			d.draw(new Canvas(bmp));
			d.setBounds(oldBounds);
		}
		// The bitmap is stretched to the full view size, so a padded rect shows it cropped at the
		// edges rather than shrunk.
		bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
		BitmapShader shader = new BitmapShader(bmp, 
				BitmapShader.TileMode.CLAMP, 
				BitmapShader.TileMode.CLAMP);
		paint.setShader(shader);
		// Without a radius attribute the radii take the view's size, e.g. 200 and 100; once set
		// they are non-zero and no longer follow size changes.
		if (0 == radiusX) radiusX = width;
		if (0 == radiusY) radiusY = height;
		rect = new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
		update = 0;
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		update = 1;
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		update = 1;
	}

	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		update = 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// width and height stay 0 until updateImageSource runs from layout, so nothing is drawn
		// before the first layout.
		if (width == 0 || height == 0 || getDrawable() == null) {
			return;
		}
		if (1 == update) {
			updateImageSource();
		}
		canvas.drawRoundRect(rect, radiusX, radiusY, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		int h = bottom - top;
		// Rebuilds when an image change is pending or the size is new.
		if (1 == update || width != w || height != h) {
			updateImageSource();
		}
	}
}
