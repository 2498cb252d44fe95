/*
 * Drags the overlay image inside the output layout and also feeds every touch event to the scale
 * detector and the activity's touch handler. A drag starts on the first finger down and records
 * where the touch and the overlay began. Each move then places the overlay at its start plus the
 * finger's travel, clamped to bounds that depend on the current scale. Drag state lives in the
 * activity's fields, which the scale and rotation listeners share.
 */
package com.synera.cards.client;

import android.view.MotionEvent;
import android.view.View;

import strings.StringConcat;

class LongTryTouchListener implements View.OnTouchListener {
    final LongTryActivity activity;

    LongTryTouchListener(LongTryActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();

        // Both detectors see each event before the drag logic runs, so pinching and rotating work
        // while a drag is in progress.
        activity.scaleDetector.onTouchEvent(motionEvent);
        activity.touchHandler.handleTouch(motionEvent);

        if (motionEvent.getPointerCount() > 1) {
            // The focus is the midpoint of the first two pointers and serves as the rotation
            // pivot; fingers at x 100 and 300 give a focusX of 200.
            activity.focusX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
            activity.focusY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
        }

        StringConcat.concat("action:", action);
        // The raw action is compared, so pointer events carrying an index other than 0 fall through
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (activity.labelPreview != null) {
                    activity.labelPreview.setVisibility(View.GONE);
                }
                // A second ACTION_DOWN while dragging keeps the original start values; touchStart
                // is pointer 0's view-relative position, and imageStart is the overlay's position.
                if (!activity.dragging)
                {
                    final int pointerIndex = motionEvent.getActionIndex();
                    final float xTouch = motionEvent.getX();
                    final float yTouch = motionEvent.getY();
                    activity.overlay.getLocationOnScreen(activity.overlayLocation);
                    activity.touchStartX = xTouch;
                    activity.touchStartY = yTouch;
                    activity.imageStartX = activity.overlay.getX();
                    activity.imageStartY = activity.overlay.getY();
                    StringBuilder sb = StringConcat.start("action:", action, ";");
                    sb.append(activity.touchStartX).append(",").append(activity.touchStartY);
                    sb.toString();
                    motionEvent.getPointerId(0);
                    activity.activePointerId = motionEvent.getPointerId(0);
                    activity.dragging = true;
                    // For ACTION_DOWN the action index is 0, so the drag pointer and the active
                    // pointer start as the same finger.
                    activity.dragPointerId = motionEvent.getPointerId(pointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = motionEvent.getActionIndex();
                // ACTION_MOVE carries no action index, so this checks that the finger at index 0
                // is still the one that started the drag.
                if (activity.dragging && activity.dragPointerId == motionEvent.getPointerId(pointerIndex))
                {
                    final float xTouch = motionEvent.getX();
                    final float yTouch = motionEvent.getY();

                    float moveX = xTouch - activity.touchStartX;
                    float moveY = yTouch - activity.touchStartY;
                    // Half the extra size from scaling is added to each bound: an overlay 200 px
                    // wide at scale 1.5 adds 200 × 0.5 / 2 = 50 px.
                    final float scaleEdge = (activity.scaleFactor - 1);
                    final int imageWidth = activity.overlay.getWidth();
                    final int imageHeight = activity.overlay.getHeight();
                    final int containWidth = activity.outputLayout.getWidth();
                    final int containHeight = activity.outputLayout.getHeight();
                    // The overlay's x is kept between the container's left plus that margin and
                    // its right edge minus the scaled width plus the margin; with container left
                    // 0, width 1000 and the 200 px overlay at 1.5, x stays within 50 to 750.
                    if (activity.imageStartX + moveX < activity.containerLocation[0] + ( imageWidth * scaleEdge /2f))
                    {
                        moveX = activity.containerLocation[0] - activity.imageStartX + ( imageWidth * scaleEdge /2f);
                    } else if (activity.imageStartX + moveX + (imageWidth * activity.scaleFactor) > activity.containerLocation[0] + containWidth + ( imageWidth * scaleEdge /2f))
                    {
                        moveX = activity.containerLocation[0]+ containWidth - (imageWidth * activity.scaleFactor) - activity.imageStartX + ( imageWidth * scaleEdge /2f);
                    }

                    // Vertical bounds start from 0 plus topOffset rather than the container's
                    // screen position, and let the overlay reach 0.6 of its scaled height past the
                    // container bottom; with height 100, scale 1, topOffset 40 and container
                    // height 800, y stays within 40 to 800.
                    if (activity.imageStartY + moveY < 0 + ( imageHeight * scaleEdge /2f) + activity.topOffset)
                    {
                        moveY = - activity.imageStartY + ( imageHeight * scaleEdge /2f) + activity.topOffset;
                    }
                    else if (activity.imageStartY + moveY + (imageHeight * activity.scaleFactor) > containHeight + ( imageHeight * scaleEdge /2f) + activity.topOffset + (imageHeight * activity.scaleFactor) * 0.6)
                    {
                        moveY = containHeight- activity.imageStartY - (imageHeight * activity.scaleFactor) + ( imageHeight * scaleEdge /2f) + activity.topOffset + (imageHeight * activity.scaleFactor * 0.6f);
                    }

                    // Update the position of the image
                    activity.overlay.setX(activity.imageStartX + moveX);
                    activity.overlay.setY(activity.imageStartY + moveY);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                final int pointerIndex = motionEvent.getActionIndex();
                if (activity.dragging && activity.dragPointerId == motionEvent.getPointerId(pointerIndex))
                {
                    activity.dragging = false;
                }
                activity.activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activity.dragging = false;
                activity.activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = motionEvent.getActionIndex();

                final int pointerId = motionEvent.getPointerId(pointerIndex);

                // When the active finger lifts, touchStart is taken from that departing finger's
                // position, and the other of the first two pointers becomes active.
                if (pointerId == activity.activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activity.touchStartX = motionEvent.getX(pointerIndex);
                    activity.touchStartY = motionEvent.getY(pointerIndex);
                    activity.activePointerId = motionEvent.getPointerId(newPointerIndex);
                }
                // Lifting the dragging finger ends the drag, and a drag only restarts on the next
                // ACTION_DOWN, so the remaining finger does not move the overlay.
                if (activity.dragging && activity.dragPointerId == motionEvent.getPointerId(pointerIndex))
                {
                    activity.dragging = false;
                }
                break;
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
