package com.quadetia.gl;

/** Reloads the image texture: removes the old texture, then loads the new one. */

final class RefreshTask implements Runnable {
	
	RefreshTask(ImageWidget Owner) {
		
		this.owner = Owner;
		
	}
	
	@Override
	public final void run() {
		
        this.owner.host.removeTexture(this.owner.textureKey);
        this.owner.onStop();
		
	}
	
	private ImageWidget owner;
	
}
