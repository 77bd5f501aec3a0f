/*
 * Downloads image URLs into cache files on a fixed-size thread pool and reports each result on the
 * activity's UI thread. load queues a DownloadTask that calls downloadImage and then posts
 * LoadedCallback with the file's absolute path, or FailedCallback with status 1. The file for a
 * URL comes from Utils.getCacheFile both when writing and when reporting, so both steps name the
 * same file. shutdown stops the pool from accepting new loads while already queued downloads still
 * run.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoLoader {
	static final String TAG = PhotoLoader.class.getSimpleName();
	
	WeakReference<Activity> activity;
	ExecutorService executorService;
	Listener listener;
	private String url;
	
	/**
	 * threads sets how many downloads run at once.
	 */
	public PhotoLoader(Activity activity, int threads, Listener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.listener = listener;
		executorService = Executors.newFixedThreadPool(threads);
	}
	
	void load(String url) {
		executorService.submit(new DownloadTask(this, url));
	}
	
    public void shutdown() {
		executorService.shutdown();
	}

	/**
	 * Returns true only when the whole body has been copied into the cache file; any exception is
	 * logged and gives false.
	 */
	final boolean downloadImage(String url) {
		boolean success;
		try {
			File file = Utils.getCacheFile(activity.get(), url);
			HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
			// Connect and read each time out after 30 seconds.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			
			try (InputStream inputStream = connection.getInputStream();
					FileOutputStream outputStream = new FileOutputStream(file)) {
				Utils.copyStream(inputStream, outputStream);
			} finally {
				connection.disconnect();
			}
			
			success = true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to download " + url);
			e.printStackTrace();
			
			success = false;
		}
		
		return success;
	}

	public interface Listener {
		void onPhotoLoaded(String url, String path);
	
		void onPhotoFailedToLoad(String url, int status);
	}

	static class DownloadTask implements Runnable {
		final PhotoLoader loader;
		final String url;

		DownloadTask(PhotoLoader loader, String url) {
			this.loader = loader;
			this.url = url;
		}

		public void run() {
			if(loader.downloadImage(this.url)) {
				File file = Utils.getCacheFile(loader.activity.get(), this.url);
				// Posting through runOnUiThread lets listener methods touch views; it needs the
				// activity to still be reachable through the WeakReference.
				loader.activity.get().runOnUiThread(new LoadedCallback(this, file));
			} else {
				loader.activity.get().runOnUiThread(new FailedCallback(this));
			}

		}

		static class LoadedCallback implements Runnable {
			final DownloadTask outer;
			final File file;

			LoadedCallback(DownloadTask outer, File file) {
				this.outer = outer;
				this.file = file;
			}

			public void run() {
				outer.loader.listener.onPhotoLoaded(outer.url, this.file.getAbsolutePath());
			}
		}

		static class FailedCallback implements Runnable {
			final DownloadTask outer;

			FailedCallback(DownloadTask outer) {
				this.outer = outer;
			}

			public void run() {
				outer.loader.listener.onPhotoFailedToLoad(outer.url, 1);
			}
		}
	}
}
