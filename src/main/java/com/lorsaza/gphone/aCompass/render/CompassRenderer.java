/*
 * Builds three compass meshes in 16.16 fixed-point direct buffers when constructed, paints two
 * textures with Android Canvas, and draws them through OpenGL ES 1.x. The first mesh is a textured
 * band from the equator to 30 degrees below it, which carries the scale strip. The second is a
 * flat disc fan in the equator plane that carries the dial face. The third is an untextured black
 * cap from 30 to 90 degrees below. The constructor fills the buffers, loadTextures must then run
 * on a thread with a current GL context, and only after that may draw be called each frame.
 */
package com.lorsaza.gphone.aCompass.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds the geometry and textures of the 3D compass and draws it with OpenGL ES.
 */
public final class CompassRenderer {
	/**
	 * Positions for the scale band; with radius 65536 (1.0 in GL_FIXED) each position is also the
	 * band's unit normal.
	 */
	private IntBuffer sphereVertices;
	private IntBuffer sphereNormals;
	private IntBuffer sphereTexCoords;
	/**
	 * Triangle-list indices as unsigned bytes, so each mesh must stay at or below 256 vertices.
	 */
	private ByteBuffer sphereIndices;

	private IntBuffer ringVertices;
	private IntBuffer ringNormals;
	private IntBuffer ringTexCoords;
	private ByteBuffer ringIndices;
	
	private IntBuffer borderVertices;
	private ByteBuffer borderIndices;
	/**
	 * Texture names from glGenTextures: entry 0 is the scale strip and entry 1 is the dial face;
	 * this stays null until loadTextures runs.
	 */
	private int[] textures;
	/**
	 * Indexed by quarter turns of the dial face, i / 90.
	 */
	private static final String[] cardinalLabels = { "N", "W", "S", "E" };
	/**
	 * Listed in 45 degree steps; the scale strip picks an entry with (i + 180) / 45 % 8.
	 */
	private static final String[] pointLabels = { "N", "NW", "W", "SW", "S", "SE", "E", "NE" };

	/**
	 * Needs no GL context, because it only fills client-side buffers.
	 */
	public CompassRenderer() {
		initSphereBuffers();
		initBorderBuffers();
		initRingBuffers();
	}

	/**
	 * Lays out 26 longitude columns of 3 vertices each (78 vertices), stored column by column, so
	 * vertex index = lon * 3 + lat.
	 */
	private void initSphereBuffers() {
		// The radius of the sphere
		final int r = 1 << 16;

		// The number of horizontal slices of the band
		final int latitudes = 2;

		// The number of vertical slices of the sphere
		final int longitudes = 25;

		// The number of vertices needed to draw the band
		final int vertices = (latitudes + 1) * (longitudes + 1);

		// Three ints per vertex; n gets the same values as v because every point lies on the
		// sphere of radius 1.0.
		int[] v = new int[3 * vertices];
		int[] n = new int[3 * vertices];

		int i = 0;
		for (int lon = 0; lon <= longitudes; lon++) {
			for (int lat = 0; lat <= latitudes; lat++) {
				double x, y, z;

				// Each horizontal slice spans 15 degrees
				final double lonA = lon * Math.PI * 2 / longitudes;
				// lat runs from 0 to 2, so y goes from 0 down to -sin(30 deg), which puts the band
				// just below the equator.
				final double latA = lat * Math.PI / 12;

				x = r * Math.sin(lonA) * Math.cos(latA);
				y = r * -Math.sin(latA);
				z = r * Math.cos(lonA) * Math.cos(latA);

				// i advances only on the v side, so n and v receive the same component at the same
				// index.
				n[i] = v[i++] = (int) x;
				n[i] = v[i++] = (int) y;
				n[i] = v[i++] = (int) z;
			}
		}

		int j = 0;
		int[] t = new int[2 * vertices];
		for (int lon = 0; lon <= longitudes; lon++) {
			for (int lat = 0; lat <= latitudes; lat++) {
				// u covers one full turn across the strip texture; for lon = 5 this gives 65536 *
				// 5 / 25 = 13107, about 0.2, and v runs 0, 0.5, 1.0 down the band.
				t[j++] = (65536 * lon) / longitudes;
				t[j++] = (65536 * lat) / latitudes;
			}
		}

		// Two triangles per cell: 6 * 2 * 25 = 300 indices.
		final byte[] indices = new byte[6 * latitudes * longitudes];

		j = 0;
		for (byte lon = 0; lon < longitudes; lon++) {
			for (byte lat = 0; lat < latitudes; lat++) {
				// Each quad (lon, lat) to (lon+1, lat+1) splits into triangles whose winding draw
				// treats as front-facing under GL_CW.
				indices[j++] = (byte) ((lon * (latitudes + 1)) + lat);
				indices[j++] = (byte) (((lon + 1) * (latitudes + 1)) + lat);
				indices[j++] = (byte) ((lon * (latitudes + 1)) + lat + 1);

				indices[j++] = (byte) (((lon + 1) * (latitudes + 1)) + lat);
				indices[j++] = (byte) (((lon + 1) * (latitudes + 1)) + lat + 1);
				indices[j++] = (byte) ((lon * (latitudes + 1)) + lat + 1);
			}
		}

		// Direct buffers in native order are needed so GL can read the ints in place; rewinding to
		// position 0 makes the draw start at the first element.
		ByteBuffer vbb = ByteBuffer.allocateDirect(4 * v.length);
		vbb.order(ByteOrder.nativeOrder());
		sphereVertices = vbb.asIntBuffer();
		sphereVertices.put(v);
		sphereVertices.position(0);

		ByteBuffer nbb = ByteBuffer.allocateDirect(4 * n.length);
		nbb.order(ByteOrder.nativeOrder());
		sphereNormals = nbb.asIntBuffer();
		sphereNormals.put(n);
		sphereNormals.position(0);

		// Bytes need no order, so no order call is made here.
		sphereIndices = ByteBuffer.allocateDirect(indices.length);
		sphereIndices.put(indices);
		sphereIndices.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(4 * t.length);
		tbb.order(ByteOrder.nativeOrder());

		sphereTexCoords = tbb.asIntBuffer();
		sphereTexCoords.put(t);
		sphereTexCoords.position(0);
	}

	/**
	 * Uses the same column layout as the band, but lat runs from 2 to 6, which is 30 to 90 degrees
	 * below the equator.
	 */
	private void initBorderBuffers() {
		// The radius of the sphere
		final int r = 1 << 16;

		// The number of horizontal slices of the band
		final int latitudes = 4;

		// The number of vertical slices of the sphere
		final int longitudes = 25;

		// The number of vertices needed to draw the band
		final int vertices = (latitudes + 1) * (longitudes + 1);

		int[] v = new int[3 * vertices];

		int i = 0;
		for (int lon = 0; lon <= longitudes; lon++) {
			// lat keeps its absolute value here, so latA below gives the real angle, while the
			// index loop further down counts rows from 0.
			for (int lat = 2; lat <= latitudes + 2; lat++) {
				double x, y, z;

				// Each horizontal slice spans 15 degrees
				final double lonA = lon * Math.PI * 2 / longitudes;
				// At lat = 6, cos(latA) is 0, so the last row of every column folds onto the pole
				// at (0, -1, 0).
				final double latA = lat * Math.PI / 12;

				x = r * Math.sin(lonA) * Math.cos(latA);
				y = r * -Math.sin(latA);
				z = r * Math.cos(lonA) * Math.cos(latA);

				v[i++] = (int) x;
				v[i++] = (int) y;
				v[i++] = (int) z;
			}
		}

		int j = 0;
		// 6 * 4 * 25 = 600 indices over 5 * 26 = 130 vertices; indices above 127 wrap to negative
		// Java bytes, but GL_UNSIGNED_BYTE reads them back as 128 to 129.
		final byte[] indices = new byte[6 * latitudes * longitudes];
		for (byte lon = 0; lon < longitudes; lon++) {
			for (byte lat = 0; lat < latitudes; lat++) {
				indices[j++] = (byte) ((lon * (latitudes + 1)) + lat);
				indices[j++] = (byte) (((lon + 1) * (latitudes + 1)) + lat);
				indices[j++] = (byte) ((lon * (latitudes + 1)) + lat + 1);

				indices[j++] = (byte) (((lon + 1) * (latitudes + 1)) + lat);
				indices[j++] = (byte) (((lon + 1) * (latitudes + 1)) + lat + 1);
				indices[j++] = (byte) ((lon * (latitudes + 1)) + lat + 1);
			}
		}

		ByteBuffer vbb = ByteBuffer.allocateDirect(4 * v.length);
		vbb.order(ByteOrder.nativeOrder());
		borderVertices = vbb.asIntBuffer();
		borderVertices.put(v);
		borderVertices.position(0);

		borderIndices = ByteBuffer.allocateDirect(indices.length);
		borderIndices.put(indices);
		borderIndices.position(0);

	}

	/**
	 * Builds one centre vertex plus 26 rim vertices on the unit circle at y = 0, so the disc
	 * closes the top of the band.
	 */
	private void initRingBuffers() {
		int vc = 0;
		int tc = 0;
		// 27 vertices; rim vertex 26 repeats vertex 1, because both lon = 0 and lon = 25 give
		// angle 0 mod 2 pi.
		int[] v = new int[3 + 3 * 26];
		int[] n = new int[3 + 3 * 26];
		int[] t = new int[2 + 2 * 26];

		// Center vertex
		v[0] = 0;
		v[1] = 0;
		v[2] = 0;
		n[0] = 0;
		// Every normal points straight up (+y) because the disc is flat.
		n[1] = 1 << 16;
		n[2] = 0;
		vc += 3;

		for (int lon = 0; lon <= 25; lon++) {
			double x, y, z;
			final double lonA = lon * Math.PI * 2 / 25;

			x = Math.sin(lonA);
			y = 0;
			z = Math.cos(lonA);
			// Scaled by 65536 into GL_FIXED; at lon = 0 the point is (0, 0, 65536).
			v[vc] = (int) (x * 65536);
			v[vc + 1] = (int) (y * 65536);
			v[vc + 2] = (int) (z * 65536);
			n[vc] = 0;
			n[vc + 1] = 65536;
			n[vc + 2] = 0;
			vc += 3;

		}

		// Center texture coordinate
		t[0] = (int) (0.5 * 65536);
		t[1] = (int) (0.5 * 65536);
		tc += 2;
		for (int lon = 0; lon <= 25; lon++) {
			double tu, tv;
			final double lonA = lon * Math.PI * 2 / 25;

			// Maps the unit circle into the unit texture square: at lon = 0 this gives (0.5, 1.0),
			// the bottom centre of the dial bitmap.
			tu = (1.0 + Math.sin(lonA)) / 2.0;
			tv = (1.0 + Math.cos(lonA)) / 2.0;

			t[tc++] = (int) (tu * 65536);
			t[tc++] = (int) (tv * 65536);

		}

		// The 27 indices 0..26 list the centre first and then the rim in order, which is exactly
		// the layout GL_TRIANGLE_FAN expects.
		byte[] indices = new byte[3 * 9];
		byte j = 0;
		for (int i = 0; i <= 26; i++) {
			indices[j++] = (byte) i;
		}

		ByteBuffer vbb = ByteBuffer.allocateDirect(4 * v.length);
		vbb.order(ByteOrder.nativeOrder());
		ringVertices = vbb.asIntBuffer();
		ringVertices.put(v);
		ringVertices.position(0);

		ByteBuffer nbb = ByteBuffer.allocateDirect(4 * n.length);
		nbb.order(ByteOrder.nativeOrder());
		ringNormals = nbb.asIntBuffer();
		ringNormals.put(n);
		ringNormals.position(0);

		ringIndices = ByteBuffer.allocateDirect(indices.length);
		ringIndices.put(indices);
		ringIndices.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(4 * t.length);
		tbb.order(ByteOrder.nativeOrder());
		ringTexCoords = tbb.asIntBuffer();
		ringTexCoords.put(t);
		ringTexCoords.position(0);

	}

	/**
	 * Expects loadTextures to have run already, since it binds textures[0] and textures[1]; it
	 * also leaves the vertex array enabled and the current colour black when it returns.
	 */
	public final void draw(GL10 gl) {
		// GL_CW matches the winding that the band indices produce.
		gl.glFrontFace(GL10.GL_CW);
		gl.glColor4x(65536, 0, 0, 65536);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glColor4x(65536, 65536, 65536, 65536);
		// 110000 / 65536 scales the whole compass by about 1.68; the scale stays on the current
		// matrix after the call.
		gl.glScalex(110000, 110000, 110000);

		// Scale band around the dial
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, sphereVertices);
		gl.glNormalPointer(GL10.GL_FIXED, 0, sphereNormals);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, sphereTexCoords);

		// The count comes from the buffer capacity, so it follows the index arrays' sizes.
		gl.glDrawElements(GL10.GL_TRIANGLES, sphereIndices.capacity(), GL10.GL_UNSIGNED_BYTE, sphereIndices);

		// Dial face
		gl.glFrontFace(GL10.GL_CCW);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, ringVertices);
		gl.glNormalPointer(GL10.GL_FIXED, 0, ringNormals);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, ringTexCoords);
		// The disc fan winds counter-clockwise, which is why the front face is set to GL_CCW just
		// above.
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, ringIndices.capacity(), GL10.GL_UNSIGNED_BYTE, ringIndices);

		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

		// Black band below the scale
		gl.glFrontFace(GL10.GL_CW);
		// The cap is a single flat colour, so texturing and texture coordinates are switched off
		// and the normal array is already disabled.
		gl.glColor4f(0f, 0f, 0f, 1.0f);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, borderVertices);
		gl.glDrawElements(GL10.GL_TRIANGLES, borderIndices.capacity(), GL10.GL_UNSIGNED_BYTE, borderIndices);
	}

	/**
	 * Package-private and GL-dependent; every call generates two new texture names and overwrites
	 * the array.
	 */
	final void loadTextures(final GL10 gl) {
		textures = new int[2];

		gl.glGenTextures(2, textures, 0);

		createCompassTexture(gl);
		createDialTexture(gl);
	}

	/**
	 * Paints a 512x64 strip that wraps once around the band, with 0 to 360 degrees mapped to x = w
	 * * i / 360 (for example i = 45 gives 64).
	 */
	private void createCompassTexture(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		// Both dimensions are powers of two, which matches what glTexImage2D needs in GLES 1.x.
		Bitmap bmp = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextScaleX(0.8f);

		float halfStick = 0;
		final int w = 512;
		canvas.drawARGB(255, 0, 0, 0);
		final int tickTop = 0;
		final int tickLength = 15;

		// Grey minor ticks
		p.setColor(0xFFA0A0A0);
		p.setStrokeWidth(1);
		// Grey ticks sit at 5, 15, 25 and so on, 10 px long; j is recomputed after i steps forward
		// in each update clause.
		for (int i = 5, j = w * i / 360; i < 360; i += 10, j = w * i / 360) {
			halfStick = 5;
			canvas.drawLine(j, tickTop, j, tickTop + halfStick * 2, p);
		}

		// White ticks, thicker every 30 degrees
		p.setColor(0xFFFFFFFF);
		p.setStrokeWidth(1);
		// White ticks, 15 px long, sit every 10 degrees, and the ones on multiples of 30 get a 1.5
		// px stroke.
		for (int i = 0, j = w * i / 360; i < 360; i += 10, j = w * i / 360) {
			if (i % 30 == 0) {
				p.setStrokeWidth(1.5f);
			} else {
				p.setStrokeWidth(1);
			}
			canvas.drawLine(j, tickTop, j, tickTop + tickLength, p);
		}

		// Red ticks at the eight compass points
		p.setColor(0xFFFF0000);
		p.setStrokeWidth(3);
		// Red ticks are 4 * 2 + 15 = 23 px, so they run longer than the white ones beneath them.
		for (int i = 0, j = w * i / 360; i < 360; i += 45, j = w * i / 360) {
			halfStick = 4;
			canvas.drawLine(j, tickTop, j, tickTop + halfStick * 2 + tickLength, p);
		}

		// Degree text under markers
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(10);
		p.setColor(0xFFFFFFFF);
		for (int i = 0, j = w * i / 360; i < 360; i += 30, j = w * i / 360) {
			if (i % 90 != 0) {
				// Labels run backwards from the opposite side: at i = 30 the id is (360 - 30 +
				// 180) % 360 = 150.
				int id = (360 - i + 180) % 360;
				canvas.drawText(Integer.toString(id), j, tickTop + tickLength + 10, p);
			}
		}

		final int labelTop = tickTop + tickLength + 10;
		p.setColor(0xFFFF0000);
		// The i <= 360 bound draws a label at both x = 0 and x = 512, so the one at the seam shows
		// on both edges.
		for (int i = 0, j = w * i / 360; i <= 360; i += 45, j = w * i / 360) {
			// For i = 0 or i = 360, (i + 180) / 45 % 8 = 4 gives "S"; even ids (the cardinals) are
			// drawn 20 px and 5 px lower.
			int id = (i + 180) / 45 % 8;
			p.setTextSize(id % 2 == 0 ? 20 : 15);
			canvas.drawText(pointLabels[id], j, labelTop + 10 + (id % 2 == 0 ? 5 : 0), p);
		}

		// halfStick is 4 at this point, so the top 4 rows fade from black at y = 0 to white at y =
		// 4, over the ends of the ticks.
		Shader shader = new LinearGradient(0, halfStick, 0, 0, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
		p.setShader(shader);
		canvas.drawRect(0, 0, 512, halfStick, p);

		// 4 bytes per ARGB_8888 pixel make this exactly one 512x64 image.
		ByteBuffer buffer = ByteBuffer.allocate(512 * 64 * 4);
		bmp.copyPixelsToBuffer(buffer);
		// The copy leaves the position at the end; the upload reads from the position.
		buffer.rewind();

		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 512, 64, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
	}

	/**
	 * Paints a 256x256 dial face that the disc maps onto; texture y = 256 lines up with rim vertex
	 * lon = 0, at +z.
	 */
	private void createDialTexture(GL10 gl) {
		int[] maxTexSize = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTexSize, 0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);

		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		Bitmap bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		int w = 256;
		final float cx = w / 2.0f;
		final float cy = w / 2.0f;

		// Draw inside region with a white rim
		float radius = w / 2f;
		// The centre up to 94% of the radius is translucent black (alpha 0xB3); a white ring at
		// 95% fades to black at the edge.
		Shader shader = new RadialGradient(cx, cy, radius, new int[] { 0xB3000000, 0xB3000000, 0xFFFFFFFF, 0xFF000000 },
				new float[] { 0, 0.94f, 0.95f, 1 }, Shader.TileMode.CLAMP);

		p.setShader(shader);
		canvas.drawCircle(cx, cy, radius, p);

		// Needle points
		p.setShader(null);

		Path goldPathTemplate = new Path();
		// Each template is one half of a needle, a triangle from a tip 64 px above centre (radius
		// 128 * 8 / 16) to a 15 px shoulder and back to the centre; the second template mirrors
		// the first.
		goldPathTemplate.moveTo(cx, cy - radius * 8f / 16f);
		goldPathTemplate.lineTo(cx + 15f, cy - 15f);
		goldPathTemplate.lineTo(cx, cy);
		goldPathTemplate.close();

		Path redPathTemplate = new Path();
		redPathTemplate.moveTo(cx, cy - radius * 8f / 16f);
		redPathTemplate.lineTo(cx + -15f, cy - 15f);
		redPathTemplate.lineTo(cx, cy);
		redPathTemplate.close();

		// Four points, each half in a dark and a light shade, rotated in 90 degree steps
		canvas.save();
		// The rotations add up inside a single save, so passes i = 0..3 point at 90, 180, 270 and
		// 360 degrees; i = 1 is red, i = 3 is grey and the rest are yellow.
		for (int i = 0; i < 4; i++) {
			canvas.rotate(90, cx, cy);
			if (i == 1)
				p.setColor(0xFF800000);
			else if (i == 3)
				p.setColor(0xFF303030);
			else
				p.setColor(0xFF808000);
			canvas.drawPath(goldPathTemplate, p);
			if (i == 1)
				p.setColor(0xFFFF0000);
			else if (i == 3)
				p.setColor(0xFF808080);
			else
				p.setColor(0xFFFFFF00);
			canvas.drawPath(redPathTemplate, p);
		}
		canvas.restore();

		// Small marker lines
		p.setColor(0xFFFFFFFF);
		p.setStrokeWidth(2);
		for (int i = 0; i < 360; i += 10) {
			canvas.save();
			canvas.rotate(i, cx, cy);
			if (i % 30 == 0) {
				p.setStrokeWidth(2.5f);
			} else {
				p.setStrokeWidth(1.5f);
			}
			// Runs from 0.975w to 0.9w; after rotate(i) about the centre, the line at i = 0 sits
			// at the bottom edge.
			canvas.drawLine(cx, 249.6f, cx, 230.4f, p);
			canvas.restore();
		}

		// Main markers
		p.setColor(0xFFFF0000);
		p.setStrokeWidth(4);
		for (int i = 0; i < 360; i += 90) {
			canvas.save();
			canvas.rotate(i, cx, cy);
			// Main markers reach further in, to 0.875w = 224.
			canvas.drawLine(cx, 249.6f, cx, 224f, p);
			canvas.restore();
		}

		// Small marker text
		final float textr = w / 2f;
		p.setTextSize(14);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(0xFFFFFFFF);
		for (int i = 0; i < 360; i += 30) {
			if (i % 90 == 0)
				continue;
			// Puts each label 96 px from the centre (0.75 * 128): at i = 30 that is x = 128 - 48 =
			// 80 and y = 128 + 83.1 = 211.1.
			final double ri = -i * Math.PI * 2 / 360.0;
			float rc = 0.75f;

			// The y term uses cx, which only works because the bitmap is square, so cx equals cy.
			final float x = (float) (cx + Math.sin(ri) * rc * textr);
			final float y = (float) (cx + Math.cos(ri) * rc * textr);

			canvas.save();
			canvas.rotate(i, x, y);
			canvas.drawText(Integer.toString(i), x, y, p);
			canvas.restore();
		}


		// Main marker text
		p.setTextSize(24);
		p.setColor(0xFFFF0000);
		for (int i = 0; i < 360; i += 90) {
			// Cardinals sit at 0.7 * 128 = 89.6 px from the centre: i = 0 puts "N" at (128, 217.6)
			// and i = 90 puts "W" at (217.6, 128).
			final double ri = Math.PI * 2 * i / 360.0;
			double rc = 0.7;

			final float x = (float) (cx + Math.sin(ri) * rc * textr);
			final float y = (float) (cx + Math.cos(ri) * rc * textr);

			canvas.save();
			// Each label turns by -i about its own anchor, so that it reads upright along the rim.
			canvas.rotate(-i, x, y);
			canvas.drawText(cardinalLabels[i / 90], x, y, p);
			canvas.restore();
		}

		// 4 bytes per pixel for the 256x256 bitmap; the rewind lets glTexImage2D read from the
		// start of the buffer.
		ByteBuffer buffer = ByteBuffer.allocate(256 * 256 * 4);
		bmp.copyPixelsToBuffer(buffer);
		buffer.rewind();

		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 256, 256, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
	}
}
