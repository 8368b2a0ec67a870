package com.quadetia.gl;

/** A buffer cache entry */

public final class BufferEntry {
	
	public BufferEntry(BufferCache Owner) {
		
	}
	
	int bufferId;
	float x, y, z, width, height;
	
	private BufferCache owner;
	
}
