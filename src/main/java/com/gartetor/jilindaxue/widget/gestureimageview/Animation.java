/*
 * One animation step applied to a GestureImageView over elapsed time, returning a boolean.
 */
package com.gartetor.jilindaxue.widget.gestureimageview;

public interface Animation {
    boolean update(GestureImageView view, long deltaTime);
}
