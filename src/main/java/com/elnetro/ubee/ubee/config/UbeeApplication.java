/*
 * Application subclass whose onCreate adds nothing beyond the framework default.
 */
package com.elnetro.ubee.ubee.config;

import android.app.Application;

public class UbeeApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
