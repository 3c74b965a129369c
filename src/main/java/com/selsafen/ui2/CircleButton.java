/*
 * A clickable, focusable image view drawn over two concentric circles: a border disc in a fixed
 * resource color and an inner fill in a settable color. onSizeChanged centers the circles and
 * sizes them to the view, and onDraw paints the border, then the fill, then the image content on
 * top.
 */
package com.selsafen.ui2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.marsdialer.R;

public class CircleButton extends ImageView
{

	public Paint circlePaint;
	public Paint strokePaint;
	public int centerX;
	public int centerY;
	public int radius;
	public int strokeWidth;
	public int color = Color.BLACK;
	
	public CircleButton(Context context)
	{
		super(context);
		init(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public final void init(Context context, AttributeSet attrs)
	{
		this.setFocusable(true);
		this.setClickable(true);

		//Paint for the inner circle
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Because the fill paint also strokes, this resource width pushes the inner circle's edge
		// slightly past radius minus strokeWidth.
		circlePaint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_width));

		//Paint for the border
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.FILL);

		// Default border width of 4dp converted to pixels; the XML attribute cb_pressedRingWidth
		// overrides it when present.
		strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

		// Used when there are no XML attributes or cb_color is absent.
		int customColor = Color.GREEN;
		if(attrs != null)
		{
			//get attributes from XML
			TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
			customColor = appearance.getColor(R.styleable.CircleButton_cb_color, Color.GREEN);
			strokeWidth = (int)appearance.getDimension(R.styleable.CircleButton_cb_pressedRingWidth, strokeWidth);
			appearance.recycle();
		}
		setColor(customColor);
	}

	/**
	 * The border is a full disc, and the smaller fill drawn over it leaves a ring strokeWidth
	 * wide; for example, radius 40 with strokeWidth 8 leaves an 8px ring around a fill of radius
	 * 32.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		//draw border
		canvas.drawCircle(centerX, centerY, radius, strokePaint);
		//draw circle
		canvas.drawCircle(centerX, centerY, radius - this.strokeWidth, circlePaint);
		
		
		
		super.onDraw(canvas);
		
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: 120 by 80 pixels gives center (60, 40) and radius 40, so the circles fit the
		// shorter side.
		centerX = w / 2;
		centerY = h / 2;
		//the radius is half the smallest side (width or height)
		radius = Math.min(w, h) / 2;
	}

	/**
	 * Only the fill takes the new color; every call resets the border paint to the
	 * callstroke_color resource.
	 */
	public void setColor(int newColor)
	{
		color = newColor;
		circlePaint.setColor(color);
		strokePaint.setColor(getResources().getColor(R.color.callstroke_color));
		invalidate();
	}
}
