/*
 * Runs a FlingAnimation on a GestureImageView in fixed 16 ms updates until it stops by itself,
 * checking that the listener sees each move smaller than the last and exactly one completion.
 */
package com.gartetor.jilindaxue.widget.gestureimageview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlingAnimationTest {
	@Test
	public void aFlingMovesTheViewSlowerEachStepAndEndsByItself() {
		final GestureImageView view = new GestureImageView(RuntimeEnvironment.getApplication());
		// One-element arrays let the anonymous listener change these values from inside.
		final int[] completed = { 0 };
		final float[] lastStep = { Float.MAX_VALUE };
		FlingAnimation fling = new FlingAnimation();
		fling.setVelocityX(1000);
		fling.setVelocityY(-1000);
		fling.setListener(new FlingAnimationListener() {
			public void onMove(float deltaX, float deltaY) {
				// Equal and opposite velocities keep deltaY the negation of deltaX; lastStep
				// starts at MAX_VALUE so the first step always passes.
				assertTrue(deltaX < lastStep[0] && deltaY == -deltaX);
				lastStep[0] = deltaX;
				view.setTranslationX(view.getTranslationX() + deltaX);
			}

			public void onComplete() {
				completed[0]++;
			}
		});

		// steps starts at 1 so the final update, the one returning false, is counted too: 90 calls
		// in all.
		int steps = 1;
		while (fling.update(view, 16)) {
			steps++;
		}
		assertEquals(1, completed[0]);
		assertEquals(90, steps);
		// The expected translation is the geometric sum of 90 steps starting at 16 and shrinking
		// by 0.95 each time, 16 + 15.2 + 14.44 + ..., which is 16(1 − 0.95^90)/0.05 ≈ 316.8.
		assertEquals(16 * (1 - Math.pow(0.95, 90)) / 0.05, view.getTranslationX(), 0.01);
	}
}
