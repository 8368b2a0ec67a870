package com.quadetia.gl;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** A GL texture cache, to avoid wasting resources by
 * recreating textures.
 */

public final class TextureCache {
	
	public TextureCache() {
		
		this.entries = new HashMap();
		this.totalBytes = 0;
		
	}
	
	/** Checks whether the cache has an entry for the given key */
	private boolean contains(int BitmapHash) {
		
		TextureEntry Entry = (TextureEntry)this.entries.get(BitmapHash);
		return Entry != null;
		
	}
	
	/** Adds a given texture, or finds the cached one, and returns its OpenGL texture ID */
	public final int addTexture(int BitmapHash, Bitmap Texture) {
		
		TextureEntry Entry = (TextureEntry)this.entries.get(BitmapHash);
		if (Entry != null) {
			
			return Entry.textureId;
			
		}
		
		// Create a buffer for the bitmap data
		int Width = Texture.getWidth();
		int Height = Texture.getHeight();
		int Bytes = Texture.getRowBytes() * Height;
		this.totalBytes += Bytes;

		// Copy the texture data to the buffer
		ByteBuffer TextureBuffer = ByteBuffer.allocate(Texture.getByteCount());
		Texture.copyPixelsToBuffer(TextureBuffer);
		((Buffer)TextureBuffer).position(0);
		Entry = new TextureEntry(this, GlUtil.createTexture(TextureBuffer, Width, Height), Bytes);
		this.entries.put(BitmapHash, Entry);
		return Entry.textureId;
		
	}
	
	/** Removes the texture entry and deletes its texture */
	public final void removeTexture(int BitmapHash) {
		
		TextureEntry Entry = (TextureEntry)this.entries.remove(BitmapHash);
		if (Entry != null) {
			
			this.totalBytes -= Entry.byteCount;
			GlUtil.deleteTexture(Entry.textureId);
			
		}
		
	}
	
	/** Replaces the contents of a given texture, in case the bitmap has been updated */
	public final void updateTexture(int BitmapHash, Bitmap Texture) {
		
		TextureEntry Entry = (TextureEntry)this.entries.get(BitmapHash);
		if (Entry == null) {
			
            addTexture(BitmapHash, Texture);
            return;

		}
		
		// Copy the texture data to the buffer
		ByteBuffer TextureBuffer = ByteBuffer.allocate(Texture.getByteCount());
		Texture.copyPixelsToBuffer(TextureBuffer);
		((Buffer)TextureBuffer).position(0);
		GlUtil.updateTexture(Entry.textureId, TextureBuffer, Texture.getWidth(), Texture.getHeight());

	}
	
	/** Releases all the textures in the cache by deleting them from the GL context. */
	public final void releaseAll() {
		
		Set EntrySet = this.entries.entrySet();
		Iterator EntryIterator = EntrySet.iterator();
		while (EntryIterator.hasNext()) {
			
			Map.Entry Entry = (Map.Entry)EntryIterator.next();
			GlUtil.deleteTexture(((TextureEntry)Entry.getValue()).textureId);
			
		}
		
		this.entries.clear();
		this.totalBytes = 0;
		
	}
	
	/** Reset the texture cache. Doesn't actually delete textures,
	  * only forgets the entries.
	  */
	private void reset() {
		
		this.entries.clear();
		this.totalBytes = 0;
		
	}
	
	/** Force adds a texture without using a bitmap. */
	private void putTexture(int BitmapHash, int TextureId) {
		
		TextureEntry Entry = new TextureEntry(this, TextureId, 0);
		this.entries.put(BitmapHash, Entry);
		
	}
	
	/** Gets rid of a texture handle. Doesn't actually delete the texture */
	private void discard(int BitmapHash) {
		
		this.entries.remove(BitmapHash);
		
	}
	
	/** Looks up the GL texture ID for a given texture.
	  * If the texture is not currently in the cache, returns -1
	  */
	public final int getTextureId(int BitmapHash) {
		
		TextureEntry Entry = (TextureEntry)this.entries.get(BitmapHash);
		return (Entry == null) ? -1 : Entry.textureId;
		
	}
	
	// Hash map of cached textures
	private HashMap entries;
	private int totalBytes;
	private int size;
	
}
