package com.veldanix.promotion;

/**
 * Failure callback on the UI thread with status 1.
 */
class PhotoLoader$1$2 implements Runnable {
	final PhotoLoader$1 outer;

	PhotoLoader$1$2(PhotoLoader$1 outer) {
		this.outer = outer;
	}

	public void run() {
		outer.loader.listener.onPhotoFailedToLoad(outer.url, 1);
	}
}
