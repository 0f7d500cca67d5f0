/*
 * Forwards each overridden matrix, save, clip and drawing call one to one to a target canvas.
 * setCanvas must be called before any other method, because every override dereferences that
 * target. Save counts and clip bounds come from the target, so a child's save and restore pairs
 * nest inside whatever state the caller had already pushed there. Canvas methods that are not
 * overridden here act on this object's own state, which has no bitmap, rather than on the target.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Canvas that passes the calls of the map's drawing on to the canvas set with setCanvas, so
 * children drawn through it land on MapRotateLayout's rotated canvas. It reports itself as not
 * hardware accelerated, so children take the software drawing path, which uses the methods below.
 * The final Canvas methods (rotate and scale about a point, getClipBounds()) call these.
 */
final class RotateCanvas extends Canvas {
	/**
	 * Not owned: nothing here restores or releases it.
	 */
	private Canvas canvas;

	/**
	 * No backing bitmap; the drawing state that matters lives in the target.
	 */
	RotateCanvas() {
		super();
	}

	/**
	 * Sets the canvas that later calls go to.
	 */
	final void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public boolean isHardwareAccelerated() {
		return false;
	}

	@Override
	public int getWidth() {
		// The size comes from the target, so children see the dimensions of the canvas they
		// actually land on.
		return canvas.getWidth();
	}

	@Override
	public int getHeight() {
		return canvas.getHeight();
	}

	@Override
	public int save() {
		// Save and restore work on the target's stack. A child that restores to a count it read
		// from getSaveCount therefore returns to the matching level there.
		return canvas.save();
	}

	@Override
	public int save(int saveFlags) {
		return canvas.save(saveFlags);
	}

	@Override
	public void restore() {
		canvas.restore();
	}

	@Override
	public void restoreToCount(int saveCount) {
		canvas.restoreToCount(saveCount);
	}

	@Override
	public int getSaveCount() {
		return canvas.getSaveCount();
	}

	@Override
	public void translate(float dx, float dy) {
		// Matrix changes stack on top of the target's existing transform, so child coordinates
		// come out rotated as well.
		canvas.translate(dx, dy);
	}

	@Override
	public void scale(float sx, float sy) {
		canvas.scale(sx, sy);
	}

	@Override
	public void rotate(float degrees) {
		canvas.rotate(degrees);
	}

	@Override
	public void concat(Matrix matrix) {
		canvas.concat(matrix);
	}

	@Override
	public boolean clipRect(Rect rect) {
		return canvas.clipRect(rect);
	}

	@Override
	public boolean clipRect(RectF rect) {
		return canvas.clipRect(rect);
	}

	@Override
	public boolean clipRect(float left, float top, float right, float bottom) {
		return canvas.clipRect(left, top, right, bottom);
	}

	@Override
	public boolean clipRect(int left, int top, int right, int bottom) {
		return canvas.clipRect(left, top, right, bottom);
	}

	@Override
	public boolean getClipBounds(Rect bounds) {
		// Answers from the target's clip, which includes any clip the caller set before passing it
		// in.
		return canvas.getClipBounds(bounds);
	}

	@Override
	public boolean quickReject(float left, float top, float right, float bottom) {
		// Rejection is decided against the target's clip and matrix.
		return canvas.quickReject(left, top, right, bottom);
	}

	@Override
	public void drawColor(int color) {
		// Fills the target's whole current clip unless the child clipped first.
		canvas.drawColor(color);
	}

	@Override
	public void drawColor(int color, PorterDuff.Mode mode) {
		canvas.drawColor(color, mode);
	}

	@Override
	public void drawPaint(Paint paint) {
		canvas.drawPaint(paint);
	}

	@Override
	public void drawRect(Rect r, Paint paint) {
		canvas.drawRect(r, paint);
	}

	@Override
	public void drawRect(RectF rect, Paint paint) {
		canvas.drawRect(rect, paint);
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		canvas.drawRect(left, top, right, bottom, paint);
	}

	@Override
	public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
		canvas.drawRoundRect(rect, rx, ry, paint);
	}

	@Override
	public void drawCircle(float cx, float cy, float radius, Paint paint) {
		canvas.drawCircle(cx, cy, radius, paint);
	}

	@Override
	public void drawOval(RectF oval, Paint paint) {
		canvas.drawOval(oval, paint);
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		canvas.drawPath(path, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		// Bitmaps are drawn through the target's matrix, so they turn with the canvas.
		canvas.drawBitmap(bitmap, left, top, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
		// Drawing calls not overridden here, such as drawArc or drawPoints, go to this object's
		// own state rather than to the target.
		canvas.drawText(text, start, end, x, y, paint);
	}
}
