package com.daldevia.usercontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevia.R;

/**
 * A small red badge (a count, or only a red dot after setMiniRed) drawn over the top right
 * corner of a target view. Created with a target it starts hidden; show and hide switch it. It
 * can also stand in a layout by itself as a red marker.
 */
public class BadgeView extends TextView {

	private static final int BADGE_COLOR = Color.parseColor("#E53935");

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBadge();
	}

	/**
	 * 在target右上角显示
	 */
	public BadgeView(Context context, View target) {
		super(context);
		initBadge();
		applyTo(target);
	}

	private void initBadge() {
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		// Horizontal padding only; the height follows the text.
		int padding = dipToPx(5);
		setPadding(padding, 0, padding, 0);
		// The same radius is used for all four corners, as eight values (x and y for each corner).
		float r = dipToPx(8);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(BADGE_COLOR);
		setBackgroundDrawable(background);
	}

	/**
	 * Puts the badge over the target's top right corner. In a RelativeLayout the badge is added
	 * beside the target aligned to it; elsewhere the target is wrapped in a FrameLayout that takes
	 * its place.
	 */
	private void applyTo(View target) {
		// The target must already have a parent; otherwise this cast gives null and the code below
		// fails.
		ViewGroup parent = (ViewGroup) target.getParent();
		// Starts hidden until show is called.
		setVisibility(View.GONE);

		// The alignment rules need the target's id. A target without an id is wrapped instead,
		// even inside a RelativeLayout.
		if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_TOP, target.getId());
			lp.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
			// Added after the target, so the badge is drawn over it.
			parent.addView(this, lp);
			return;
		}

		// Taken before removal and given to the container, so the container takes the target's
		// size, index and rules.
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, targetParams);
		// The target fills the container unless it was wrap_content. A target 48dp wide leaves a
		// 48dp container that the target, now match_parent, fills.
		container.addView(target, new FrameLayout.LayoutParams(
				targetParams.width == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT
						: ViewGroup.LayoutParams.MATCH_PARENT,
				targetParams.height == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT
						: ViewGroup.LayoutParams.MATCH_PARENT));
		// Added second, so it draws above the target.
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * 只显示小红点，不显示数字
	 */
	public void setMiniRed() {
		// The text is cleared and the padding dropped, so the fixed dimen size and the oval give a
		// plain dot.
		setText("");
		setPadding(0, 0, 0, 0);
		int size = getResources().getDimensionPixelSize(R.dimen.badgeview_red_size);
		setWidth(size);
		setHeight(size);
		ShapeDrawable background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(BADGE_COLOR);
		setBackgroundDrawable(background);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dipToPx(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
