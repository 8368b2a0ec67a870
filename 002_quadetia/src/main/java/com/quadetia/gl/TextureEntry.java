/*
 * Holds one TextureCache entry: a GL texture id and its size in bytes.
 */
package com.quadetia.gl;

// Internal texture cache entry 

final class TextureEntry {
	
	public TextureEntry(TextureCache Owner, int TextureId, int ByteCount) {
		
		this.textureId = TextureId;
		this.byteCount = ByteCount;
		
	}
	
	public int textureId;
	/**
	 * Subtracted from the cache's byte total when removed; zero for entries added by id alone.
	 */
	public int byteCount;
	
	private TextureCache owner;
	
}
