/*
 * Callback receiving an x and y position from a move animation.
 */
package com.gartetor.jilindaxue.widget.gestureimageview;

public interface MoveAnimationListener {
	void onMove(float x, float y);
}
