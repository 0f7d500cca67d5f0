package com.lorsaza.gphone.aCompass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text has a dark outline, so it stays readable over the camera picture.
 */
public class OutlineTextView extends TextView {
	public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline is drawn first with a wide black stroke; TextView then fills the text in its
		// own color on top.
		final Layout layout = getLayout();
		if (layout != null) {
			final TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			// The stroke is a sixth of the text size. Text of 24 px gets a 4 px stroke, with 2 px
			// of it outside each glyph edge.
			paint.setStrokeWidth(paint.getTextSize() / 6);
			paint.setColor(Color.BLACK);
			canvas.save();
			// These are the offsets TextView itself draws at, so the outline lines up with the
			// fill.
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
			layout.draw(canvas);
			canvas.restore();
			// super.onDraw sets the text color again, so only the style needs resetting.
			paint.setStyle(Paint.Style.FILL);
		}
		super.onDraw(canvas);
	}
}
