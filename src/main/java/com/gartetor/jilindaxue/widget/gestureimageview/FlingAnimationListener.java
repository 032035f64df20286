/*
 * Callbacks from FlingAnimation: onMove gets each step's displacement, and onComplete fires on the
 * step where the speed falls to the threshold.
 */
package com.gartetor.jilindaxue.widget.gestureimageview;

public interface FlingAnimationListener {
    void onComplete();

    void onMove(float deltaX, float deltaY);
}
