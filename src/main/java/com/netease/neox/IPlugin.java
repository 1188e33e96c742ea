/*
 * Contract for a plugin that receives the host activity's lifecycle and input callbacks, each with
 * the activity as its first argument, plus a name to register it under. The methods match Activity
 * callbacks of the same names, so an implementation does its work at the matching lifecycle point.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A plugin of the game's activity. The activity registers each one under getName() and hands it
 * every lifecycle call below.
 */
public interface IPlugin {
	String getName();

	void onCreate(Activity context, Bundle savedInstanceState);

	void onRestart(Activity context);

	void onStop(Activity context);

	void onPause(Activity context);

	void onResume(Activity context);

	/**
	 * requestCode, resultCode and data are the values the activity itself received.
	 */
	void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

	void onWindowFocusChanged(Activity context, boolean hasFocus);

	void onConfigurationChanged(Activity context, Configuration newConfig);

	void onNewIntent(Activity context, Intent intent);

	void onSaveInstanceState(Activity context, Bundle outState);

	void onBackPressed(Activity context);
}
