package com.veldanix.promotion;

import java.io.File;

/**
 * Worker task; it re-derives the cache path for the callback.
 */
class PhotoLoader$1 implements Runnable {
		final PhotoLoader loader;
		final String url;

		PhotoLoader$1(PhotoLoader loader, String url) {
			this.loader = loader;
			this.url = url;
		}

		public void run() {
			if(loader.downloadImage(this.url)) {
				File file = Utils.getCacheFile(loader.activity.get(), this.url);
				// A collected activity makes get() null here and throws.
				loader.activity.get().runOnUiThread(new PhotoLoader$1$1(this, file));
			} else {
				loader.activity.get().runOnUiThread(new PhotoLoader$1$2(this));
			}

		}
	}
