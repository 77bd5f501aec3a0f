package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

/**
 * Groups promotional apps under one id that prefixes every preference key for them.
 */
public class Campaign {
	String id;
	Vector<Campaign$App> apps;
	
	public Campaign() {
		// Keys stay well-formed before setId runs, e.g. "default-abc-displayCount".
		this.id = "default";
		this.apps = new Vector<Campaign$App>();
	}
	
	public void addApp(Campaign$App app) {
		apps.add(app);
	}
	
	Vector<Campaign$App> getApps() {
		return apps;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Restores each app's display count from preferences and writes back its id, package and
	 * limit, all in one commit.
	 */
	public void synchronizeWithPreferences(Activity activity) {
		// Same file name as increaseDisplayCount so both read and write one store.
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		for (Campaign$App app : apps) {
			// Missing key yields 0, so a new app starts unseen.
			app.setDisplayCount(preferences.getInt(id + "-" + app.getId() + "-displayCount" , 0));
			
			editor.putString(id +"-"+app.getId()+"-id", app.getId());
			editor.putString(id +"-"+app.getId()+"-package",app.getPackageName());
			editor.putInt(id +"-"+app.getId()+"-displayLimit",app.getDisplayLimit());
			
		}
		editor.commit();

	}
	
	/**
	 * Bumps the in-memory count first, then persists it under the key synchronizeWithPreferences
	 * reads.
	 */
	public void increaseDisplayCount(Activity activity, Campaign$App app) {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);

		app.setDisplayCount(app.getDisplayCount() + 1);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(id +"-"+app.getId()+"-displayCount",app.getDisplayCount());
		editor.commit();
	}
}
