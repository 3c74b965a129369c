/*
 * Draws the view's drawable cropped to a circle inside an optional ring, with an optional drop
 * shadow. The constructor reads the border and shadow attributes into two paints. onDraw turns the
 * current drawable into a bitmap, scales it to a square matching the canvas's shorter side, and
 * paints it through a shader as a disc over a slightly larger border disc. imageSize is shared
 * state: onDraw writes it, and onMeasure reuses it when the parent leaves the size unspecified.
 */
package com.selsafen.ui2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.marsdialer.R;

public class CircularImageView extends ImageView
{
	public int             borderWidth;
	public int             imageSize;
	public Bitmap          bitmap;

	// Paints reused by every draw.
	public Paint           imagePaint = new Paint();
	public Paint           borderPaint;

	public CircularImageView(Context context)
	{
		this(context, null, R.attr.circularImageViewStyle);
	}

	public CircularImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.circularImageViewStyle);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		imagePaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);

		TypedArray attributes = context.obtainStyledAttributes(attrs,
															   R.styleable.CircularImageView, defStyle, 0);

		// The border is set up only when civ_border is true, which is the default; otherwise
		// borderWidth stays 0.
		if (attributes.getBoolean(R.styleable.CircularImageView_civ_border, true))
		{
			// 4dp in pixels, rounded to nearest; for example, density 2.0 gives 8.5, which
			// truncates to 8.
			int defaultBorderSize = (int) (4 * getContext().getResources()
										   .getDisplayMetrics().density + 0.5f);
			setBorderWidth(attributes.getDimensionPixelOffset(
								   R.styleable.CircularImageView_civ_borderWidth,
								   defaultBorderSize));
			setBorderColor(attributes.getColor(
							   R.styleable.CircularImageView_civ_borderColor,
							   Color.WHITE));
		}

		if (attributes.getBoolean(R.styleable.CircularImageView_civ_shadow, false))
			enableShadow();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;

		// With an unspecified spec the side falls back to imageSize, which stays 0 until the first
		// onDraw has run.
		switch (View.MeasureSpec.getMode(widthMeasureSpec)) {
		case View.MeasureSpec.EXACTLY:
		case View.MeasureSpec.AT_MOST:
		    width = View.MeasureSpec.getSize(widthMeasureSpec);
		    break;
		case View.MeasureSpec.UNSPECIFIED:
		    width = imageSize;
		    break;
		}
		switch (View.MeasureSpec.getMode(heightMeasureSpec)) {
		case View.MeasureSpec.EXACTLY:
		case View.MeasureSpec.AT_MOST:
		    height = View.MeasureSpec.getSize(heightMeasureSpec);
		    break;
		case View.MeasureSpec.UNSPECIFIED:
		    height = imageSize;
		    break;
		}
		
		// Two extra pixels are always added to the height, so an exact 100 by 100 spec measures
		// 100 by 102.
		height += 2;
		
		setMeasuredDimension(width, height);
	}

	/**
	 * Convert a drawable object into a Bitmap.
	 */
	public Bitmap toBitmap(Drawable drawable)
	{
		if (drawable == null)
			return null;
		else if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();

		// Other drawables are rendered once into a new ARGB_8888 bitmap at their intrinsic size.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Switches the view to a software layer and gives borderPaint a shadow of radius 4 offset 2px
	 * down, so only the ring disc casts it.
	 */
	public void enableShadow()
	{
		setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
		borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// The bitmap and its scaled copy are rebuilt on every draw; with no drawable, nothing is
		// painted.
		bitmap = toBitmap(getDrawable());
		
		if (null == bitmap)
			return;    

		imageSize = canvas.getWidth();
		if (canvas.getHeight() < imageSize)
			imageSize = canvas.getHeight();
		
		Bitmap imageBitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false);

		BitmapShader shader = new BitmapShader(imageBitmap,
											   Shader.TileMode.CLAMP,
											   Shader.TileMode.CLAMP);

		imagePaint.setShader(shader);

		// Example: imageSize 100 and borderWidth 8 give circleCenter 42, so both circles are
		// centered at 50, with ring radius 46 and image radius 38. That leaves an 8px ring inside
		// a 4px margin.
		int circleCenter = (imageSize - (borderWidth * 2)) / 2;

		canvas.drawCircle(
			circleCenter + borderWidth,
			circleCenter + borderWidth,
			((imageSize - (borderWidth * 2)) / 2) + borderWidth - 4.0f,
			borderPaint);
		canvas.drawCircle(
			circleCenter + borderWidth,
			circleCenter + borderWidth,
			((imageSize - (borderWidth * 2)) / 2) - 4.0f,
			imagePaint);
	}

	public void setBorderColor(int borderColor)
	{
		if (borderPaint != null)
			borderPaint.setColor(borderColor);
			
		invalidate();
	}

	public void setBorderWidth(int borderWidth)
	{
		this.borderWidth = borderWidth;
		
		this.requestLayout();
		this.invalidate();
	}
}
