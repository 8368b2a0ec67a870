package com.quadetia.gl;

import java.util.ArrayList;
import java.util.Iterator;

/** OpenGL ES 2.0 cache of quad vertex buffers, keyed by position and size,
 * so that the same quad isn't buffered over and over.
 */

public final class BufferCache {
	
	public BufferCache() {
		
		this.entries = new ArrayList();
		
	}
	
	/** Finds, or creates a quad buffer in the OpenGL context.
	  * The z coordinate is always 0.
	  */
	public final int getQuadBuffer(float x, float y, float z, float w, float h) {
		
		for (int i = 0; i < this.entries.size(); i++) {
			
			BufferEntry Entry = (BufferEntry)this.entries.get(i);
			if (Entry.x == x && Entry.y == y && Entry.z == 0.0F && Entry.width == w && Entry.height == h)
				return Entry.bufferId;
			
		}
		
		// If the desired buffer wasn't found, create a new one and insert it at the end
		BufferEntry Entry = new BufferEntry(this);
		Entry.bufferId = GlUtil.createQuadBuffer(x, y, 0.0F, w, h);
		Entry.x = x;
		Entry.y = y;
		Entry.z = 0.0F;
		Entry.width = w;
		Entry.height = h;
		this.entries.add(Entry);
		return Entry.bufferId;
		
	}
	
	/** Remove a given buffer id from the cache, and delete it from the
	  * graphics card.
	  */
	private void removeBuffer(int BufferId) {
		
		 Iterator Items = entries.iterator();
		 while (Items.hasNext()) {
			
			 BufferEntry Entry = (BufferEntry)Items.next();
	         if (Entry.bufferId == BufferId) {
	        	
	        	 GlUtil.deleteBuffer(BufferId);
	        	 Items.remove();
	        	 break;
	        	 
	         }
			         
		}
		
	}
	
	/** Discards all the entries in the entry cache, without deleting the buffers */
	public final void clear() {
		
		this.entries.clear();
		
	}
	
	// Private unordered buffer array
	private ArrayList entries;
	
}
