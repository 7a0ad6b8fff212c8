/*
 * Application subclass that initializes the ActiveAndroid database library when the app process
 * starts.
 */
package com.norbelor.sixmins.activity;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		// app
		ActiveAndroid.initialize(this);
	}
}
