package com.veldanix.promotion;

import java.io.File;

/**
 * Success callback, run on the UI thread.
 */
class PhotoLoader$1$1 implements Runnable {
	final PhotoLoader$1 outer;
	final File file;

	PhotoLoader$1$1(PhotoLoader$1 outer, File file) {
		this.outer = outer;
		this.file = file;
	}

	public void run() {
		outer.loader.listener.onPhotoLoaded(outer.url, this.file.getAbsolutePath());
	}
}
