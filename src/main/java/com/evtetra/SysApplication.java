package com.evtetra;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: it keeps every screen that adds itself, so that exit can close them all.
 */
public class SysApplication extends Application {

	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	public SysApplication() {
		instance = this;
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void exit() {
		for (Activity activity : mList) {
			activity.finish();
		}
		mList.clear();
	}
}
