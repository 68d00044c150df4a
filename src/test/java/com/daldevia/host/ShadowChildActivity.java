package com.daldevia.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric's own shadow answers null from getParent() for a child of an ActivityGroup although
 * Android set mParent; the app's tab logic reads getParent() everywhere.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	public Activity getParent() {
		// Reads the field Android set when the ActivityGroup started this child; it is null for a
		// top-level activity.
		return ReflectionHelpers.getField(activity, "mParent");
	}
}
