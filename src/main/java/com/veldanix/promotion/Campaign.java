/*
 * Keeps a campaign's list of promoted apps and persists per-app state in a private
 * SharedPreferences file named after the host package plus ".promotion". Every key has the form
 * "<campaignId>-<appId>-<field>", so campaign id "default" and app id "a1" give
 * "default-a1-displayCount". synchronizeWithPreferences loads stored display counts into the apps
 * and writes their id, package and limit. increaseDisplayCount then bumps one app's count in
 * memory and saves it. The nested App is a plain value holder filled by the parser, with a fixed
 * back-reference to its campaign.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

public class Campaign {
	/**
	 * Part of every preference key, so apps with the same id in different campaigns keep separate
	 * counts.
	 */
	String id;
	/**
	 * Kept in insertion order; the parser adds apps in the order their closing tags appear.
	 */
	Vector<App> apps;
	
	public Campaign() {
		// Campaigns built by the parser keep this id, since it never calls setId.
		this.id = "default";
		this.apps = new Vector<App>();
	}
	
	public void addApp(App app) {
		apps.add(app);
	}
	
	Vector<App> getApps() {
		return apps;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Call this before increaseDisplayCount: it copies each stored count into memory (0 when no
	 * key exists), and increaseDisplayCount adds to that in-memory value and overwrites the stored
	 * one.
	 */
	public void synchronizeWithPreferences(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		for (App app : apps) {
			app.setDisplayCount(preferences.getInt(id + "-" + app.getId() + "-displayCount" , 0));
			
			editor.putString(id +"-"+app.getId()+"-id", app.getId());
			editor.putString(id +"-"+app.getId()+"-package",app.getPackageName());
			editor.putInt(id +"-"+app.getId()+"-displayLimit",app.getDisplayLimit());
			
		}
		// commit writes synchronously, so the values are on disk before the loader hands the
		// campaign to its listener.
		editor.commit();

	}
	
	/**
	 * Example: a stored count of 2 loaded by synchronizeWithPreferences becomes 3 here and is
	 * written back under the same "-displayCount" key.
	 */
	public void increaseDisplayCount(Activity activity, App app) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);

		app.setDisplayCount(app.getDisplayCount() + 1);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(id +"-"+app.getId()+"-displayCount",app.getDisplayCount());
		editor.commit();
	}

	public static class App {
		private String id;
		private String name;
		private String packageName;
		private String imageUrl;
		private int displayLimit;
		private int displayCount;
		private int order;
		private String videoUrl;
		private String headerImageUrl;
		private String logoImageUrl;
		private String playImageUrl;
		private int videoWidth;
		private int videoHeight;
		private String cacheImage;
		
		/**
		 * Fixed at construction by every constructor.
		 */
		final Campaign campaign;
		
		public App(Campaign campaign) {
			this.campaign = campaign;	
		}
		
		public App(Campaign campaign, String id, String name, String packageName, String imageUrl) {
			this.campaign = campaign;
			
			this.id = id;
			this.name = name;
			this.packageName = packageName;
			this.imageUrl = imageUrl;
		}
		
		public App(Campaign campaign, String id, String name, String packageName, String imageUrl, String videoUrl, String headerImageUrl, String logoImageUrl, String playImageUrl, int videoWidth, int videoHeight) {
			this.campaign = campaign;
			
			this.id = id;
			this.name = name;
			this.packageName = packageName;
			this.imageUrl = imageUrl;
			this.videoUrl = videoUrl;
			this.headerImageUrl = headerImageUrl;
			this.logoImageUrl = logoImageUrl;
			this.playImageUrl = playImageUrl;
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPackageName() {
			return packageName;
		}
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public int getDisplayLimit() {
			return displayLimit;
		}
		public void setDisplayLimit(int displayLimit) {
			this.displayLimit = displayLimit;
		}
		public int getDisplayCount() {
			return displayCount;
		}
		public void setDisplayCount(int displayCount) {
			this.displayCount = displayCount;
		}
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public String getVideoUrl() {
			return videoUrl;
		}
		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
		public String getHeaderImageUrl() {
			return headerImageUrl;
		}
		public void setHeaderImageUrl(String headerImageUrl) {
			this.headerImageUrl = headerImageUrl;
		}
		public String getLogoImageUrl() {
			return logoImageUrl;
		}
		public void setLogoImageUrl(String logoImageUrl) {
			this.logoImageUrl = logoImageUrl;
		}
		public String getPlayImageUrl() {
			return playImageUrl;
		}
		public void setPlayImageUrl(String playImageUrl) {
			this.playImageUrl = playImageUrl;
		}
		public int getVideoWidth() {
			return videoWidth;
		}
		public void setVideoWidth(int videoWidth) {
			this.videoWidth = videoWidth;
		}
		public int getVideoHeight() {
			return videoHeight;
		}
		public void setVideoHeight(int videoHeight) {
			this.videoHeight = videoHeight;
		}
		
		/**
		 * An app counts as having video whenever the parser saw a <video> element, whatever the
		 * other video fields hold.
		 */
		public boolean hasVideo() {
			return videoUrl != null;
		}

		public String getCacheImage() {
			return cacheImage;
		}

		public void setCacheImage(String cacheImage) {
			this.cacheImage = cacheImage;
		}
	}
}
