/*
 * A ListView that joins nested scrolling. From Lollipop onward every nested-scrolling method goes
 * to ListView's own version. Below Lollipop a NestedScrollingChildHelper holds the state, and a
 * gesture detector fed from onTouchEvent drives it. onDown starts a vertical nested scroll,
 * onScroll sends the pre-scroll and scroll steps, and an ACTION_UP that the detector did not
 * handle stops the scroll. The helper and detector are created only below Lollipop, so every use
 * of them sits behind the same version check.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class MyListView extends ListView implements NestedScrollingChild, GestureDetector.OnGestureListener {
    private NestedScrollingChildHelper nestedHelper;
    private GestureDetectorCompat gestureDetector;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedScrolling(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNestedScrolling(context);
    }

    /**
     * On API 21 and later both fields stay null.
     */
    private void initNestedScrolling(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            nestedHelper = new NestedScrollingChildHelper(this);
            gestureDetector = new GestureDetectorCompat(context,this,null);
            // This call goes through the override below, which on this path enables the helper.
            setNestedScrollingEnabled(true);
        }
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // This method and the ones that follow share one pattern: below API 21 the helper answers,
        // and otherwise the framework ListView does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
        } else {
            return super.dispatchNestedFling(velocityX, velocityY, consumed);
        }
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
        } else {
            return super.dispatchNestedPreFling(velocityX, velocityY);
        }
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        } else {
            return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        }
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        } else {
            return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        }
    }

    @Override
    public boolean hasNestedScrollingParent() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return nestedHelper.hasNestedScrollingParent();
        } else {
            return super.hasNestedScrollingParent();
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return nestedHelper.isNestedScrollingEnabled();
        } else {
            return super.isNestedScrollingEnabled();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Lets the helper end any nested scroll that is still open when the view leaves the
            // window.
            nestedHelper.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Each touch down opens a vertical nested scroll. Returning false leaves the event
            // unconsumed by the detector.
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        String s = distanceX + ";" + distanceY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only the vertical distance is passed on. The consumed and offset arrays are null, so
            // nothing the parent consumes is read back here.
            dispatchNestedPreScroll(0, (int) distanceY, null, null);
            // Follows the pre-scroll with a scroll step in which every amount is zero.
            dispatchNestedScroll(0, 0, 0, 0, null);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // ACTION_UP ends the nested scroll only when the detector reports that it did not
            // handle the event.
            if (!gestureDetector.onTouchEvent(event)) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    stopNestedScroll();
            }
        }
        // The ListView always receives the event, so the list's own scrolling and clicks work as
        // usual, and its result is the one returned.
        return super.onTouchEvent(event);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            nestedHelper.setNestedScrollingEnabled(true);
        } else {
            super.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean startNestedScroll(int axes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return nestedHelper.startNestedScroll(axes);
        } else {
            return super.startNestedScroll(axes);
        }
    }

    @Override
    public void stopNestedScroll() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            nestedHelper.stopNestedScroll();
        } else {
            super.stopNestedScroll();
        }
    }
}
