package com.daldevia.host;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.daldevia.basic.MyApplication;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: the app's application under Robolectric, with the SDK-sandbox activity flag turned off first, since
 * LocalActivityManager (the app's ActivityGroup tabs) fails on SDK 35 under Robolectric while it is on.
 */
public class HostApplication extends MyApplication {
	@Override
	public void onCreate() {
		// Set before super.onCreate, so everything the application starts already sees the flag
		// off. Every flag not set here keeps the value of the real flags.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		super.onCreate();
	}
}
