package com.iflytek.uvoice;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The manifest's application: keeps the app context and initialises Fresco.
 */
public class UVoiceApplication extends Application {

	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Null until Application.onCreate has run.
		appContext = getApplicationContext();
		// Must run before any Fresco image view is inflated.
		Fresco.initialize(this);
	}
}
