/*
 * Drag-sort list that adds swipe-to-dismiss with an undo popup. onTouchEvent finds the row under a
 * down event, tracks horizontal drags with a VelocityTracker, moves and fades the swipe view, and
 * on release either snaps it back or calls animateDismiss, which slides it off with a
 * SwipeDismissAnimator as listener. Pending items feed the popup's message and button label.
 * Swiping stays off until enableSwipeToDismiss, which needs an OnDismissCallback set first.
 */
package com.synera.cards.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synera.cards.megold.R;
import com.mobeta.android.dslv.DragSortListView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class DragAndSwipeListView extends DragSortListView {
    public DragAndSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview, so no popup or listeners exist there.
        if (!isInEditMode()) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            // The slop comes from a dimension resource; a drag must exceed it before a swipe
            // begins.
            touchSlop = getResources().getDimension(R.dimen.elv_touch_slop);
            minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
            animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View undoView = inflater.inflate(R.layout.undo_popup, null);

            undoButton = (Button) undoView.findViewById(R.id.undo);
            undoButton.setOnClickListener(new UndoClickListener(this, null));
            undoButton.setOnTouchListener(new DragTouchListener(this));
            messageText = (TextView) undoView.findViewById(R.id.text);

            // Created non-focusable, so showing the popup does not take focus from the list.
            undoPopup = new PopupWindow(undoView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
            undoPopup.setAnimationStyle(R.style.fade_animation);
            density = getResources().getDisplayMetrics().density;

            setOnScrollListener(new ScrollListener(this));
        }
    }

    /**
     * Empty array used only as a monitor guarding animatingViews and animatingCount.
     */
    final Object[] lock = new Object[0];
    UndoStyle undoStyle = UndoStyle.SINGLE_POPUP;
    boolean autoHide = true;

    private float touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationDuration;

    private boolean swipeEnabled;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;
    private int swipeViewId;

    /**
     * More than one pending item gives the counted plural message, exactly one the single-item
     * message, and none clears the text with null.
     */
    static void updateUndoMessage(DragAndSwipeListView view) {
        String message;
        if (view.pendingItems.size() > 1) {
            message = view.getResources().getString(R.string.n_items_deleted, view.pendingItems.size());
        } else if (view.pendingItems.size() >= 1) {
            ((PendingDismissal) view.pendingItems.get(view.pendingItems.size() - 1)).describe();
            message = view.getResources().getString(R.string.item_deleted);
        } else {
            message = null;
        }
        view.messageText.setText(message);
    }

    static void updateUndoButtonLabel(DragAndSwipeListView view) {
        // Undo-all appears only in COLLAPSED_POPUP style with more than one pending item; every
        // other case uses the plain undo label.
        String label = view.pendingItems.size() > 1 && view.undoStyle == UndoStyle.COLLAPSED_POPUP
                ? view.getResources().getString(R.string.undo_all)
                : view.getResources().getString(R.string.undo);
        view.undoButton.setText(label);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!swipeEnabled)
            return super.onTouchEvent(motionEvent);

        // While the popup shows, each touch event queues another handler message with
        // dismissMessageId, delayed by undoTimeout ms.
        if (autoHide && undoPopup.isShowing())
            handler.sendMessageDelayed(handler.obtainMessage(dismissMessageId), undoTimeout);
        // swipeWidth starts at 1, so the list width is read on the first touch, after layout has
        // sized the list.
        if (swipeWidth < 2)
            swipeWidth = getWidth();

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // While the list is scrolling, a down event starts no swipe.
                if (scrolling)
                    return super.onTouchEvent(motionEvent);

                Rect rect = new Rect();
                int childCount = getChildCount();
                int[] listViewCoordinates = new int[2];
                getLocationOnScreen(listViewCoordinates);
                // Raw screen coordinates minus the list's screen position give list-local points,
                // matching the children's hit rectangles.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = getHeaderViewsCount(); i < childCount; i++) {
                    child = getChildAt(i);
                    if (child != null) {
                        child.getHitRect(rect);
                        if (rect.contains(x, y)) {
                            // When a swipe view id is set and found in the row, only that subview
                            // moves while itemView stays the row; otherwise the whole row is
                            // swiped.
                            if (swipeViewId > 0) {
                                View swipeView = child.findViewById(swipeViewId);
                                if (swipeView != null) {
                                    this.swipeView = swipeView;
                                    this.itemView = child;
                                    break;
                                }
                            }
                            this.itemView = child;
                            this.swipeView = child;
                            break;
                        }
                    }
                }

                if (swipeView != null) {
                    // Subtracting header rows turns the list position into the data position
                    // passed to callbacks.
                    int downPosition = getPositionForView(swipeView) - getHeaderViewsCount();

                    // The swipe callback can veto this row; with no tracker created, the later
                    // move and up events skip swipe handling.
                    if (swipeCallback != null && !swipeCallback.canSwipe(this, downPosition)) {
                        swipeView = null;
                        itemView = null;
                    } else {
                        downX = motionEvent.getRawX();
                        this.downPosition = downPosition;
                        if (velocityTracker != null)
                            velocityTracker.recycle();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    }
                }

                // Always forwarded to the list and answered true so this view receives the rest of
                // the gesture.
                super.onTouchEvent(motionEvent);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null)
                    break;

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Units of 1000 give pixels per second, the same units as the fling limits from
                // ViewConfiguration.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses at any speed; a shorter one needs a mostly
                // horizontal fling within the fling limits, in an allowed direction, covering at
                // least 20% of the width. Example: width 1000 needs over 500 px, or a fling across
                // at least 200 px.
                if (Math.abs(deltaX) > swipeWidth / 2 && swiping) {
                    dismissRight = deltaX > 0;
                    dismiss = true;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX
                        && swiping && isSwipeAllowed(velocityTracker.getXVelocity()) && Math.abs(deltaX) >= swipeWidth * 0.2f) {
                    dismissRight = velocityTracker.getXVelocity() > 0;
                    dismiss = true;
                }
                if (dismiss) {
                    animateDismiss(swipeView, itemView, downPosition, dismissRight);
                } else if (swiping) {
                    ViewPropertyAnimator.animate(swipeView)
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(null);
                }
                // All per-gesture state is reset so the next down event starts clean.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                swipeView = null;
                itemView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || scrolling)
                    break;

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;

                // A drag in a disallowed direction moves the baseline to the finger, so a later
                // allowed drag counts from there and the view stays at zero offset.
                if (isSwipeAllowed(deltaX)) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if (Math.abs(deltaX) > touchSlop) {
                        swiping = true;
                        requestDisallowInterceptTouchEvent(true);
                        // Past the slop, a cancel copy goes to the list so it drops its own press
                        // and scroll handling for this gesture.
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        super.onTouchEvent(cancelEvent);
                    }
                } else {
                    deltaX = 0;
                    downX = motionEvent.getRawX();
                }
                if (swiping) {
                    // AnimatorProxy stands in on platforms without native view translation and
                    // alpha.
                    if (AnimatorProxy.NEEDS_PROXY) {
                        AnimatorProxy.wrap(swipeView).setTranslationX(deltaX);
                    } else {
                        swipeView.setTranslationX(deltaX);
                    }
                    // Fades linearly to 0 at half the width; e.g. width 1000 and delta 250 give
                    // alpha 0.5.
                    float alpha = Math.max(0, Math.min(1, 1 - 2 * Math.abs(deltaX) / swipeWidth));
                    if (AnimatorProxy.NEEDS_PROXY) {
                        AnimatorProxy.wrap(swipeView).setAlpha(alpha);
                    } else {
                        swipeView.setAlpha(alpha);
                    }
                    // Returning true keeps the list from scrolling while a swipe is in progress.
                    return true;
                }
                break;
            }
            default:
                break;
        }

        return super.onTouchEvent(motionEvent);
    }

    float density;
    TextView messageText;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Leaving the screen discards every pending dismissal and hides the popup.
        if (visibility != View.VISIBLE)
            discardPending();
    }

    public DragAndSwipeListView setSwipeViewId(int swipeViewId) {
        this.swipeViewId = swipeViewId;
        return this;
    }

    /**
     * Milliseconds between a touch and the queued message with dismissMessageId.
     */
    int undoTimeout = 5000;
    PopupWindow undoPopup;
    int animatingCount;

    public void discardPending() {
        // pendingItems is a raw list of PendingDismissal entries; each is discarded before the
        // list is cleared.
        for (PendingDismissal pending : (List<PendingDismissal>) pendingItems)
            pending.discard();
        pendingItems.clear();
        if (undoPopup.isShowing())
            undoPopup.dismiss();
    }

    boolean scrolling;
    List pendingItems = new ArrayList();
    SortedSet pendingCollapses = new TreeSet();

    Button undoButton;

    /**
     * The sign flips in right-to-left layouts, so START means leftward in left-to-right and
     * rightward in right-to-left; BOTH allows any value, zero included.
     */
    @SuppressLint("NewApi")
	private boolean isSwipeAllowed(float f) {
        int k = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            k = -1;
        switch (swipeDirection) {
            case START:
                return k * f < 0;
            case END:
                return k * f > 0;
            default:
                return true;
        }
    }

    public enum UndoStyle {
        SINGLE_POPUP,
        MULTILEVEL_POPUP,
        COLLAPSED_POPUP,
    }

    public enum SwipeDirection {
        BOTH,
        START,
        END
    }

    private boolean swiping;
    OnDismissCallback dismissCallback;
    private SwipeCallback swipeCallback;
    private VelocityTracker velocityTracker;
    private int downPosition;
    private float downX;
    private View swipeView;
    private View itemView;

    public DragAndSwipeListView setOnDismissCallback(OnDismissCallback callback) {
        this.dismissCallback = callback;
        return this;
    }

    public DragAndSwipeListView setUndoStyle(UndoStyle undoStyle) {
        this.undoStyle = undoStyle;
        return this;
    }

    public DragAndSwipeListView setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
        return this;
    }

    private int swipeWidth = 1;

    private void animateDismiss(final View swipeView, final View itemView, final int itemPosition, final boolean toRight) {
        // The lock stops a second dismissal for a view already sliding out and counts each one
        // started in animatingCount.
        synchronized (lock) {
            if (animatingViews.contains(swipeView))
                return;
            animatingCount++;
            animatingViews.add(swipeView);
        }

        // Slides the view a full swipeWidth toward the swipe side while fading it out.
        ViewPropertyAnimator.animate(swipeView)
                .translationX(toRight ? swipeWidth : -swipeWidth)
                .alpha(0)
                .setDuration(animationDuration)
                .setListener(new SwipeDismissAnimator(this, swipeView, itemView, itemPosition));
    }

    List animatingViews = new LinkedList();

    Handler handler = new UndoHandler(this, null);

    public DragAndSwipeListView enableSwipeToDismiss() {
        // Order matters: set the dismiss callback before enabling swiping, or this throws.
        if (dismissCallback == null)
            throw new IllegalStateException("You must pass an OnDismissCallback to the list before enabling Swipe to Dismiss.");
        this.swipeEnabled = true;
        return this;
    }

    /**
     * Shrinks the row from its current height to 1 px, passes the original layout height to the
     * start listener, and records a PendingCollapse before the animation starts.
     */
    final void animateCollapse(final View swipeView, final View itemView, final int itemPosition) {
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        final int originalHeight = layoutParams.height;
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{itemView.getHeight(), 1});
        animator.setDuration(animationDuration);
        animator.addListener(new CollapseStartListener(this, swipeView, originalHeight));
        animator.addUpdateListener(new CollapseUpdateListener(this, layoutParams, itemView));
        pendingCollapses.add(new PendingCollapse(this, itemPosition, swipeView, itemView));
        animator.start();
    }

    int dismissMessageId;
}
