/*
 * Callbacks for a zoom animation's scale and focal point, and its completion.
 */
package com.gartetor.jilindaxue.widget.gestureimageview;

public interface ZoomAnimationListener {
	void onZoom(float scale, float x, float y);

	void onComplete();
}
