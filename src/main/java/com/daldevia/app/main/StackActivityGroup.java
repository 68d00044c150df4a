package com.daldevia.app.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.LinkedList;

/**
 * ActivityGroup that shows one sub activity at a time inside the container the subclass gives.
 * Sub activities started before are kept alive (paused) in the LocalActivityManager; starting one
 * again brings the same instance back. The ids of the started activities are kept as a stack, the
 * shown one on top.
 */
public abstract class StackActivityGroup extends ActivityGroup {

	private LinkedList<String> idStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idStack = new LinkedList<String>();
	}

	/**
	 * 子画面显示的容器
	 */
	public abstract ViewGroup getContainer();

	/**
	 * Shows the sub activity of this class in the container. The class name is its id, so each
	 * class has one instance: a new one is created the first time, later calls resume it.
	 */
	public void startSubActivity(Class<?> which) {
		try {
			String id = which.getName();
			Intent intent = new Intent(this, which);
			LocalActivityManager manager = getLocalActivityManager();
			Window window = manager.startActivity(id, intent);
			View view = window.getDecorView();

			ViewGroup container = getContainer();
			// The container holds one sub view at a time. Removing the old decor view does not
			// finish its activity, which stays in the manager.
			container.removeAllViews();
			container.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// Remove then add moves an id already on the stack to the top, so each id is there at
			// most once. Example: [A, B] and starting A gives [B, A].
			idStack.remove(id);
			idStack.add(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 当前显示的子画面，没有时为null
	 */
	@Override
	public Activity getCurrentActivity() {
		// idStack is null until onCreate has run. Before that, and before the first start, nothing
		// is shown.
		if (idStack == null || idStack.isEmpty()) {
			return null;
		}
		return getLocalActivityManager().getActivity(idStack.getLast());
	}

	/**
	 * The back key is handed to the shown sub activity, whose back handling (BaseActivity) asks
	 * this group what to do, also when no view inside the sub activity holds the focus.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Activity current = getCurrentActivity();
			if (current != null) {
				// The sub activity's answer is returned as is. The group's own handling runs only
				// when no sub activity is shown.
				return current.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
