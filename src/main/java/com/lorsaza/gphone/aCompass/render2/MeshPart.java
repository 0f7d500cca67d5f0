/*
 * Holds a vertex range from start to end of a MeshModel's buffers, which draw() renders as a
 * triangle strip of end minus start vertices.
 */
package com.lorsaza.gphone.aCompass.render2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Part of mesh model.
 */
final class MeshPart {

	final MeshModel owner; // Owning model

	MeshPart(MeshModel owner, int start, int end) {
		this.owner = owner;
		this.start = start;
		this.end = end;
		this.mode = GL10.GL_TRIANGLE_STRIP;
	}

	public int start;
	public int end;
	public int mode;
}
