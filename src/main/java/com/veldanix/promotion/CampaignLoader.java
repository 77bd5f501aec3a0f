/*
 * Downloads a campaign document over HTTP on one background thread, parses it and reports the
 * outcome to a listener. load queues a LoadTask on a single-thread executor, so repeated loads run
 * one after another. A successful parse is synced with preferences through the weakly held
 * activity before onCampaignLoaded is called. Listener calls happen on that background thread, not
 * the UI thread.
 */
package com.veldanix.promotion;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CampaignLoader {
	WeakReference<Activity> activity;
	String url;
	Listener listener;
	ExecutorService executorService;

	public CampaignLoader(Activity activity, String url, Listener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.url = url;
		this.listener = listener;
		
		executorService = Executors.newFixedThreadPool(1);
	}
	
	public void load() {
		executorService.submit(new LoadTask(this));
	}
	
	/**
	 * Returns the body with every line ending in "\n", or null on any failure or a status other
	 * than 2xx.
	 */
	final String downloadText(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			// Integer division keeps only the hundreds digit: 200 and 204 give 2, while 404 gives
			// 4 and returns null.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				return null;
			InputStream inputStream = response.getEntity().getContent();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
			StringBuilder builder = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			inputStream.close();
			
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the connection, and with it the body's stream when reading it failed.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Status values come from LoadTask: 1 download, 2 parse.
	 */
	public interface Listener {
		void onCampaignLoaded(Campaign campaign);
	
		void onCampaignFailedToLoad(int status);
	}

	static class LoadTask implements Runnable {
		final CampaignLoader loader;

		LoadTask(CampaignLoader loader) {
			this.loader = loader;
		}

		public void run() {
			String content = loader.downloadText(loader.url);
			if(content != null) {
				CampaignParser parser = new CampaignParser(content);
				Campaign campaign = parser.parse();
				if(campaign != null) {
					// Uses the activity only if it has not been collected, since it is held
					// through a WeakReference.
					campaign.synchronizeWithPreferences(loader.activity.get());
					loader.listener.onCampaignLoaded(campaign);
				} else {
					// Status 2 means the text arrived but CampaignParser returned null.
					loader.listener.onCampaignFailedToLoad(2);
				}
			} else {
				// Status 1 means downloadText returned null: a network error or a non-2xx reply.
				loader.listener.onCampaignFailedToLoad(1);
			}
		}
	}
}
