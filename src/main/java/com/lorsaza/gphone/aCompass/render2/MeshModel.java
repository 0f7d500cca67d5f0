package com.lorsaza.gphone.aCompass.render2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Mesh model.
 */
public final class MeshModel {

	private FloatBuffer vertexBuffer;
	private FloatBuffer normalBuffer;
	private MeshPart[] parts;

	/**
	 * Constructor.
	 * 
	 * @param isNeedleModel
	 *            True to create the needle model and false to create a
	 *            direction-mark model.
	 */
	public MeshModel(boolean isNeedleModel) {
		ArrayList<Float> sideVertices = new ArrayList<Float>(8);
		ArrayList<Float> normals = new ArrayList<Float>(8);
		ArrayList<MeshPart> parts = new ArrayList<MeshPart>(8);

		if (isNeedleModel) {
			addSegment(0.0f, 2f, 1.0f, 0.4f, sideVertices, normals, parts);
		} else {
			addSegment(0.9f, 1.7f, 0.6f, 0.02f, sideVertices, normals, parts);
		}

		vertexBuffer = toFloatBuffer(sideVertices);
		normalBuffer = toFloatBuffer(normals);
		this.parts = parts.toArray(new MeshPart[parts.size()]);
	}

	// h1: Z of the base ring
	// h2: Z of the apex
	// w1, w2: base ring radii, alternating every 90 degrees
	private void addSegment(float h1, float h2, float w1, float w2,
			ArrayList<Float> sideVertices, ArrayList<Float> normals, ArrayList<MeshPart> parts) {
		// Vertex indices are counted in floats here; dividing by 3 below turns them into vertex
		// numbers for glDrawArrays.
		final int s = sideVertices.size();
		// Side
		final int n = 4;
		// Five steps (0..4) close the strip: step 4 lands on 360 degrees and repeats step 0's base
		// vertex. Each step adds a base and an apex vertex, giving 10 vertices.
		for (int i = 0; i <= n; ++i) {
			// Odd steps (90 and 270 degrees) use w2, so the needle is wide along X and thin along
			// Y, e.g. 1.0 versus 0.4.
			float w = i % 2 == 1 ? w2 : w1;
			float deno = h2 - h1;
			// The Z component of the normal is the radius over the height; h1 equal to h2 would
			// divide by zero. The normal is not normalized.
			float n3 = w / deno;
			double theta = i * Math.PI / 2; // 90 degree
			float x = w * (float) Math.cos(theta);
			float y = w * (float) Math.sin(theta);
			float n1 = (float) Math.cos(theta);
			float n2 = (float) Math.sin(theta);
			sideVertices.add(x);
			sideVertices.add(y);
			sideVertices.add(h1);
			normals.add(n1);
			normals.add(n2);
			normals.add(n3);

			sideVertices.add(0f);
			sideVertices.add(0f);
			sideVertices.add(h2);
			normals.add(n1);
			normals.add(n2);
			normals.add(n3);
		}
		// The part covers vertex indices [s/3, size/3), e.g. 0 to 10 for the first segment.
		parts.add(new MeshPart(this, s / 3, sideVertices.size() / 3));
	}

	private static FloatBuffer toFloatBuffer(ArrayList<Float> values) {
		// A direct buffer in native byte order is needed so GL can read it; Float.SIZE / 8 is 4
		// bytes per float.
		ByteBuffer bb = ByteBuffer.allocateDirect(values.size() * Float.SIZE / 8);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buff = bb.asFloatBuffer();
		for (Float f : values) {
			buff.put(f);
		}
		// The position is left at the end after the puts; draw() rewinds it before use.
		return buff;
	}

	/**
	 * Draw the model (for renderer only)
	 * 
	 * @param gl
	 *            The GL interface to draw with
	 */
	final void draw(GL10 gl) {
		((Buffer) vertexBuffer).position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		((Buffer) normalBuffer).position(0);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		for (MeshPart part : parts) {
			// The count is end minus start vertices, drawn with the part's mode.
			gl.glDrawArrays(part.mode, part.start, part.end - part.start);
		}
	}
}
