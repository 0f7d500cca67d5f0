package com.lorsaza.gphone.aCompass.RotateMap;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.fonts.Font;

/**
 * Canvas that passes every call on to the canvas set with setCanvas, so children drawn through it
 * land on MapRotateLayout's rotated canvas. It reports itself as not hardware accelerated, so
 * children take the software drawing path, which only uses the methods below. The final Canvas
 * methods (rotate and scale about a point, getMatrix(), getClipBounds()) call these and so reach
 * the wrapped canvas too.
 */
final class RotateCanvas extends Canvas {
	private Canvas canvas;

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
		return canvas.getWidth();
	}

	@Override
	public int getHeight() {
		return canvas.getHeight();
	}

	@Override
	public int getDensity() {
		return canvas.getDensity();
	}

	@Override
	public DrawFilter getDrawFilter() {
		return canvas.getDrawFilter();
	}

	@Override
	public void setDrawFilter(DrawFilter filter) {
		canvas.setDrawFilter(filter);
	}

	// Save and restore

	@Override
	public int save() {
		return canvas.save();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int save(int saveFlags) {
		return canvas.save(saveFlags);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int saveLayer(RectF bounds, Paint paint, int saveFlags) {
		return canvas.saveLayer(bounds, paint, saveFlags);
	}

	@Override
	public int saveLayer(RectF bounds, Paint paint) {
		return canvas.saveLayer(bounds, paint);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
		return canvas.saveLayer(left, top, right, bottom, paint, saveFlags);
	}

	@Override
	public int saveLayer(float left, float top, float right, float bottom, Paint paint) {
		return canvas.saveLayer(left, top, right, bottom, paint);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
		return canvas.saveLayerAlpha(bounds, alpha, saveFlags);
	}

	@Override
	public int saveLayerAlpha(RectF bounds, int alpha) {
		return canvas.saveLayerAlpha(bounds, alpha);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags) {
		return canvas.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags);
	}

	@Override
	public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
		return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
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

	// Matrix

	@Override
	public void translate(float dx, float dy) {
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
	public void skew(float sx, float sy) {
		canvas.skew(sx, sy);
	}

	@Override
	public void concat(Matrix matrix) {
		canvas.concat(matrix);
	}

	@Override
	public void setMatrix(Matrix matrix) {
		canvas.setMatrix(matrix);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void getMatrix(Matrix ctm) {
		canvas.getMatrix(ctm);
	}

	// Clip

	@SuppressWarnings("deprecation")
	@Override
	public boolean clipRect(RectF rect, Region.Op op) {
		return canvas.clipRect(rect, op);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean clipRect(Rect rect, Region.Op op) {
		return canvas.clipRect(rect, op);
	}

	@Override
	public boolean clipRect(RectF rect) {
		return canvas.clipRect(rect);
	}

	@Override
	public boolean clipRect(Rect rect) {
		return canvas.clipRect(rect);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
		return canvas.clipRect(left, top, right, bottom, op);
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
	public boolean clipOutRect(RectF rect) {
		return canvas.clipOutRect(rect);
	}

	@Override
	public boolean clipOutRect(Rect rect) {
		return canvas.clipOutRect(rect);
	}

	@Override
	public boolean clipOutRect(float left, float top, float right, float bottom) {
		return canvas.clipOutRect(left, top, right, bottom);
	}

	@Override
	public boolean clipOutRect(int left, int top, int right, int bottom) {
		return canvas.clipOutRect(left, top, right, bottom);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean clipPath(Path path, Region.Op op) {
		return canvas.clipPath(path, op);
	}

	@Override
	public boolean clipPath(Path path) {
		return canvas.clipPath(path);
	}

	@Override
	public boolean clipOutPath(Path path) {
		return canvas.clipOutPath(path);
	}

	@Override
	public boolean getClipBounds(Rect bounds) {
		return canvas.getClipBounds(bounds);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean quickReject(RectF rect, EdgeType type) {
		return canvas.quickReject(rect, type);
	}

	@Override
	public boolean quickReject(RectF rect) {
		return canvas.quickReject(rect);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean quickReject(Path path, EdgeType type) {
		return canvas.quickReject(path, type);
	}

	@Override
	public boolean quickReject(Path path) {
		return canvas.quickReject(path);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean quickReject(float left, float top, float right, float bottom, EdgeType type) {
		return canvas.quickReject(left, top, right, bottom, type);
	}

	@Override
	public boolean quickReject(float left, float top, float right, float bottom) {
		return canvas.quickReject(left, top, right, bottom);
	}

	// Drawing

	@Override
	public void drawColor(int color) {
		canvas.drawColor(color);
	}

	@Override
	public void drawColor(long color) {
		canvas.drawColor(color);
	}

	@Override
	public void drawColor(int color, PorterDuff.Mode mode) {
		canvas.drawColor(color, mode);
	}

	@Override
	public void drawColor(int color, BlendMode mode) {
		canvas.drawColor(color, mode);
	}

	@Override
	public void drawColor(long color, BlendMode mode) {
		canvas.drawColor(color, mode);
	}

	@Override
	public void drawARGB(int a, int r, int g, int b) {
		canvas.drawARGB(a, r, g, b);
	}

	@Override
	public void drawRGB(int r, int g, int b) {
		canvas.drawRGB(r, g, b);
	}

	@Override
	public void drawPaint(Paint paint) {
		canvas.drawPaint(paint);
	}

	@Override
	public void drawRect(RectF rect, Paint paint) {
		canvas.drawRect(rect, paint);
	}

	@Override
	public void drawRect(Rect r, Paint paint) {
		canvas.drawRect(r, paint);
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
	public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry,
			Paint paint) {
		canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
	}

	@Override
	public void drawDoubleRoundRect(RectF outer, float outerRx, float outerRy, RectF inner,
			float innerRx, float innerRy, Paint paint) {
		canvas.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint);
	}

	@Override
	public void drawDoubleRoundRect(RectF outer, float[] outerRadii, RectF inner,
			float[] innerRadii, Paint paint) {
		canvas.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint);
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
	public void drawOval(float left, float top, float right, float bottom, Paint paint) {
		canvas.drawOval(left, top, right, bottom, paint);
	}

	@Override
	public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter,
			Paint paint) {
		canvas.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
	}

	@Override
	public void drawArc(float left, float top, float right, float bottom, float startAngle,
			float sweepAngle, boolean useCenter, Paint paint) {
		canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	@Override
	public void drawLines(float[] pts, int offset, int count, Paint paint) {
		canvas.drawLines(pts, offset, count, paint);
	}

	@Override
	public void drawLines(float[] pts, Paint paint) {
		canvas.drawLines(pts, paint);
	}

	@Override
	public void drawPoint(float x, float y, Paint paint) {
		canvas.drawPoint(x, y, paint);
	}

	@Override
	public void drawPoints(float[] pts, int offset, int count, Paint paint) {
		canvas.drawPoints(pts, offset, count, paint);
	}

	@Override
	public void drawPoints(float[] pts, Paint paint) {
		canvas.drawPoints(pts, paint);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		canvas.drawPath(path, paint);
	}

	@Override
	public void drawVertices(VertexMode mode, int vertexCount, float[] verts, int vertOffset,
			float[] texs, int texOffset, int[] colors, int colorOffset, short[] indices,
			int indexOffset, int indexCount, Paint paint) {
		canvas.drawVertices(mode, vertexCount, verts, vertOffset, texs, texOffset, colors,
				colorOffset, indices, indexOffset, indexCount, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		canvas.drawBitmap(bitmap, left, top, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void drawBitmap(int[] colors, int offset, int stride, float x, float y, int width,
			int height, boolean hasAlpha, Paint paint) {
		canvas.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void drawBitmap(int[] colors, int offset, int stride, int x, int y, int width,
			int height, boolean hasAlpha, Paint paint) {
		canvas.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public void drawBitmapMesh(Bitmap bitmap, int meshWidth, int meshHeight, float[] verts,
			int vertOffset, int[] colors, int colorOffset, Paint paint) {
		canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors,
				colorOffset, paint);
	}

	/**
	 * Nine-patch drawables, such as button backgrounds, draw through this in software.
	 */
	@Override
	public void drawPatch(NinePatch patch, Rect dst, Paint paint) {
		canvas.drawPatch(patch, dst, paint);
	}

	@Override
	public void drawPatch(NinePatch patch, RectF dst, Paint paint) {
		canvas.drawPatch(patch, dst, paint);
	}

	@Override
	public void drawPicture(Picture picture) {
		canvas.drawPicture(picture);
	}

	@Override
	public void drawPicture(Picture picture, RectF dst) {
		canvas.drawPicture(picture, dst);
	}

	@Override
	public void drawPicture(Picture picture, Rect dst) {
		canvas.drawPicture(picture, dst);
	}

	@Override
	public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
		canvas.drawText(text, index, count, x, y, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public void drawText(String text, int start, int end, float x, float y, Paint paint) {
		canvas.drawText(text, start, end, x, y, paint);
	}

	@Override
	public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
		canvas.drawText(text, start, end, x, y, paint);
	}

	@Override
	public void drawGlyphs(int[] glyphIds, int glyphIdOffset, float[] positions,
			int positionOffset, int glyphCount, Font font, Paint paint) {
		canvas.drawGlyphs(glyphIds, glyphIdOffset, positions, positionOffset, glyphCount, font,
				paint);
	}

	@Override
	public void drawTextRun(char[] text, int index, int count, int contextIndex,
			int contextCount, float x, float y, boolean isRtl, Paint paint) {
		canvas.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
	}

	@Override
	public void drawTextRun(CharSequence text, int start, int end, int contextStart,
			int contextEnd, float x, float y, boolean isRtl, Paint paint) {
		canvas.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
	}

	@Override
	public void drawTextOnPath(char[] text, int index, int count, Path path, float hOffset,
			float vOffset, Paint paint) {
		canvas.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
	}

	@Override
	public void drawTextOnPath(String text, Path path, float hOffset, float vOffset,
			Paint paint) {
		canvas.drawTextOnPath(text, path, hOffset, vOffset, paint);
	}
}
