/*
 * Image view that draws a red anti-aliased rectangle outline over its picture, at the position and
 * size set through drawRect.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	int mHeight, mWidth, mX, mY;
	Paint mPaint;

	public CropImageView(Context context) {
		super(context);
		mWidth = 0;
		mHeight = 0;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A width of zero means no rectangle has been set, so only the image is drawn.
		if (mWidth != 0) {
			canvas.drawRect(mX, mY, mX + mWidth, mY + mHeight, mPaint);
		}
	}

	public void drawRect(int x, int y, int width, int height) {
		mX = x;
		mY = y;
		mHeight = height;
		mWidth = width;
		// Requests a redraw so the new rectangle appears.
		invalidate();
	}
}
