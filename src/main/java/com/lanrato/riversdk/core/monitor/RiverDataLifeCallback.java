/*
 * Decides when the whole app enters and leaves the foreground by counting activities that are
 * started but not yet stopped. onActivityStarted raises the count and arms willSwitchToForeground,
 * onActivityResumed reports the switch to the listener only once the device is interactive, and
 * onActivityStopped lowers the count and reports background when it reaches zero. Restarts caused
 * by configuration changes are left out of the count, so rotating the screen fires neither event.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.lanrato.riversdk.common.log.LogHelper;

public class RiverDataLifeCallback implements Application.ActivityLifecycleCallbacks {
	public static final String TAG = "RiverDataLifeCallback";
	/**
	 * Started-but-not-stopped activities, not counting an activity that is being recreated for a
	 * configuration change.
	 */
	private int foregroundActivityCount = 0;
	/**
	 * Set when an activity stops for a configuration change so the next start does not count
	 * again; on rotation the count stays at 1 through stop (flag set) and start (flag cleared).
	 */
	private boolean isChangingConfigActivity = false;
	private boolean willSwitchToForeground = false;
	private boolean isForegroundNow = false;
	private AppStatusListener mAppStatusListener;
	/**
	 * True until the first onForeground call, so the listener sees isFirstLaunch true only once
	 * for this instance.
	 */
	private boolean isLaunch = true;

	public RiverDataLifeCallback(AppStatusListener listener) {
		mAppStatusListener = listener;
		LogHelper.i(TAG, "RiverDataLifeCallback init thread id=" + Thread.currentThread());
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		LogHelper.d(TAG, "onActivityCreated" + getActivityName(activity));
	}

	@Override
	public void onActivityStarted(Activity activity) {
		LogHelper.d(TAG, "onActivityStarted " + getActivityName(activity));
		// Arms the switch for the first visible activity, or when activities are visible but
		// foreground was never confirmed, for example because an earlier resume happened with the
		// screen off.
		if (foregroundActivityCount != 0) {
			if (!isForegroundNow) {
				willSwitchToForeground = true;
			}
		} else {
			willSwitchToForeground = true;
		}
		// A restart caused by a configuration change does not count as a new foreground activity
		if (isChangingConfigActivity) {
			isChangingConfigActivity = false;
		} else {
			foregroundActivityCount++;
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		LogHelper.d(TAG, "onActivityResumed" + getActivityName(activity));
		if (willSwitchToForeground) {
			// With a non-interactive screen the flag stays armed, so a later resume can still
			// report foreground.
			if (isInteractive(activity)) {
				isForegroundNow = true;
				LogHelper.d(TAG, "switch to foreground");
				mAppStatusListener.onForeground(isLaunch);
				isLaunch = false;
			}
		}
		// Disarming only after foreground is confirmed keeps repeated resumes from firing
		// onForeground again.
		if (isForegroundNow) {
			willSwitchToForeground = false;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		LogHelper.d(TAG, "onActivityPaused" + getActivityName(activity));
	}

	@Override
	public void onActivityStopped(Activity activity) {
		LogHelper.d(TAG, "onActivityStopped" + getActivityName(activity));
		if (activity.isChangingConfigurations()) {
			isChangingConfigActivity = true;
		} else {
			foregroundActivityCount--;
			// Only the last visible activity stopping reports background.
			if (foregroundActivityCount == 0) {
				isForegroundNow = false;
				mAppStatusListener.onBackground();
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		LogHelper.d(TAG, "onActivitySaveInstanceState" + getActivityName(activity));
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		LogHelper.d(TAG, "onActivityDestroyed" + getActivityName(activity));
	}
	
	/**
	 * APP status Listener
	 *
	 */
	public interface AppStatusListener {
		/**
		 * APP switched to foreground
		 */
		void onForeground(boolean isFirstLaunch);

		/**
		 * APP background
		 */
		void onBackground();
	}
	
	
	private boolean isInteractive(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			// API 20之前使用isScreenOn()，since API 20可使用isInteractive()
			return pm.isInteractive();
		} else {
			return pm.isScreenOn();
		}
	}
	
	private String getActivityName(Activity activity) {
		return activity.getClass().getCanonicalName();
	}
}
