/*
 * Makes the util-package listener available under the widget package, unchanged.
 */
package com.gartetor.widget;

public class AnimationListenerImpl extends com.gartetor.util.AnimationListenerImpl {
}
