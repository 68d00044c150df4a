package com.daldevia.usercontrol;

/**
 * Told by ScrollViewContainer when a move between its two views has ended; the container's state
 * then says which view shows (0: the lower one, 1: the upper one).
 */
public interface OnMoveListener {
	void OnMove();
}
