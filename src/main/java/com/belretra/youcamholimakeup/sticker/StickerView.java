package com.belretra.youcamholimakeup.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// The sticker layer over the photo. Each sticker keeps its own place and they are drawn in the order
// added; the handling sticker, the one being handled, is drawn with a border and follows a drag.
public class StickerView extends View {
	private final List<Sticker> stickers = new ArrayList<Sticker>();
	private final Paint borderPaint = new Paint();
	private Sticker mHandlingSticker;
	private float lastX, lastY;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(4);
		borderPaint.setColor(Color.WHITE);
	}

	public void addSticker(Bitmap bitmap) {
		Sticker sticker = new Sticker(bitmap, (getWidth() - bitmap.getWidth()) / 2f,
				(getHeight() - bitmap.getHeight()) / 2f);
		stickers.add(sticker);
		setmHandlingSticker(sticker);
	}

	public void setmHandlingSticker(Sticker sticker) {
		mHandlingSticker = sticker;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Sticker sticker : stickers) {
			canvas.drawBitmap(sticker.bitmap, sticker.bounds.left, sticker.bounds.top, null);
		}
		if (mHandlingSticker != null) {
			canvas.drawRect(mHandlingSticker.bounds, borderPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The last added sticker under the finger is the one on top.
			Sticker touched = null;
			for (Sticker sticker : stickers) {
				if (sticker.bounds.contains(x, y)) {
					touched = sticker;
				}
			}
			setmHandlingSticker(touched);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHandlingSticker != null) {
				mHandlingSticker.bounds.offset(x - lastX, y - lastY);
				invalidate();
			}
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	public static class Sticker {
		final Bitmap bitmap;
		final RectF bounds;

		Sticker(Bitmap bitmap, float left, float top) {
			this.bitmap = bitmap;
			bounds = new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
		}
	}
}
