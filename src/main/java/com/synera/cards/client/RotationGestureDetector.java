/*
 * Tracks two pointers and reports, on each move, how far the line between them turned since the
 * previous move, in degrees within -180 to 180, through a RotationListener. The first down fills
 * slot 0 and a later pointer down fills slot 1; either down resets the angle. Moves count only
 * while both slots are set. The first move after a down only seeds the previous positions and
 * reports 0.
 */
package com.synera.cards.client;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

/*
 *  Simple helper class to recognize rotation gesture.
 *  Rotation gesture is calculated when two fingers are down and moved
 */
public class RotationGestureDetector {
    private RotationListener listener;

    private float prevX0;
    private float prevY0;
    private float prevX1;
    private float prevY1;

    private float angle;
    private boolean firstMove;
    private int pointerId0;
    private int pointerId1;

    public RotationGestureDetector(RotationListener listener) {
        // -1 marks a slot as unset; moves are ignored until both slots are set.
        pointerId0 = pointerId1 = -1;
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean handleTouch(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    prevX0 = event.getX();
                    prevY0 = event.getY();
                    // This is a pointer index, not an id, and it is later passed to getX(int) and
                    // getY(int).
                    pointerId0 = event.findPointerIndex(event.getPointerId(0));
                }
                else {
                    prevX1 = event.getX();
                    prevY1 = event.getY();
                    pointerId1 = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
                }

                this.angle = 0;
                firstMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The count check keeps getX(pointerId1) in range when fewer pointers remain than
                // at the second down.
                if (pointerId0 != -1 && pointerId1 != -1 &&
                        event.getPointerCount() > pointerId1) {

                    float x0 = event.getX(pointerId0);
                    float y0 = event.getY(pointerId0);
                    float x1 = event.getX(pointerId1);
                    float y1 = event.getY(pointerId1);

                    if (firstMove) {
                        angle = 0;
                        firstMove = false;
                    }
                    else {
                        float angle1 = (float) Math.toDegrees((float) Math.atan2(prevY1 - prevY0, prevX1 - prevX0));

                        float angle2 = (float) Math.toDegrees((float) Math.atan2(y1 - y0, x1 - x0));

                        // Example: a previous line at 170 degrees and a current one at -170 give
                        // -340, which the wrap below turns into 20.
                        angle = angle2 % 360 - angle1 % 360;

                        if (angle < -180) {
                            angle += 360;
                        } else if (angle > 180) {
                            angle -= 360;
                        }
                    }

                    // The listener runs after angle is set, so getAngle() inside onRotate returns
                    // this move's delta; its return value is ignored.
                    if (listener != null)
                        listener.onRotate(this);

                    // Previous positions advance on every move, so angle is a per-move delta, not
                    // the total since the gesture began.
                    prevX0 = x0;
                    prevY0 = y0;
                    prevX1 = x1;
                    prevY1 = y1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    pointerId0 = -1;
                else
                    pointerId1 = -1;

                break;
        }

        // Returns true for every event, consuming it.
        return true;
    }
}
