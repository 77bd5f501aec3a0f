package com.veldanix.promotion;

/**
 * Callbacks arrive on the UI thread via runOnUiThread.
 */
public interface PhotoLoader$Listener {
		void onPhotoLoaded(String url, String path);

		void onPhotoFailedToLoad(String url, int status);
	}
