/*
 * Decides whether the map WebView's parent may intercept touches. A press forbids interception, a
 * horizontal move beyond the system touch slop forbids it again, and a release allows it again, so
 * the map keeps a drag while the finger is down.
 */
package com.synera.cards.client.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class WebTouchListener implements View.OnTouchListener {
    final StoreMapFragment owner;

    /**
     * Raw X of the last press, compared against later moves and reset to 0 on release.
     */
    float downX;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        try
        {
            switch (motionEvent.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    // Keep the parent from intercepting touches while the web view is touched
                    owner.webView.getParent().requestDisallowInterceptTouchEvent(true);
                    downX = motionEvent.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the horizontal distance from the press is checked against the
                    // platform's scaled touch slop.
                    if (Math.abs(downX - motionEvent.getRawX()) > ViewConfiguration.get(
                            owner.context).getScaledTouchSlop())
                    {
                        owner.webView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Let the parent intercept touches again once the finger is lifted
                    owner.webView.getParent().requestDisallowInterceptTouchEvent(false);
                    downX = 0;
                    break;
            }
        }
        catch (Exception e)
        {
            // fail silently
        }

        // Always returns false, so the WebView still receives and handles every touch itself.
        return false;
    }

    WebTouchListener(StoreMapFragment owner_) {
        owner = owner_;
    }
}
