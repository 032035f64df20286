/*
 * Moves content by a decaying fling velocity. Each update turns the current velocity into a
 * displacement for the elapsed time, then shrinks the velocity by a constant factor. It reports
 * each move to the listener and stops once both axes fall to the threshold.
 */
package com.gartetor.jilindaxue.widget.gestureimageview;

public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;
    /**
     * Per-update multiplier, applied once per call no matter how long the step was; 0.95 keeps 95%
     * of the speed each time.
     */
    private float factor = 0.95f;
    private float threshold = 10.0f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTime) {
        // deltaTime is treated as milliseconds, so 16 ms at a velocity of 500 gives a displacement
        // of 8.
        float ratio = deltaTime / 1000f;
        float deltaX = velocityX * ratio;
        float deltaY = velocityY * ratio;

        velocityX = velocityX * factor;
        velocityY = velocityY * factor;

        // Tested after the decay, so the step that drops to the threshold still moves and also
        // fires onComplete.
        boolean moving = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

        // Without a listener the displacement is computed but goes nowhere.
        if (this.listener != null) {
            this.listener.onMove(deltaX, deltaY);

            if (!moving) {
                this.listener.onComplete();
            }
        }

        return moving;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
