/*
 * One listener is attached per collapsing row, and all of them share the list's animation counter,
 * pending collections and undo popup. Each listener decrements the counter under list.lock at its
 * animation's end, and only the one that brings it to zero handles the batch. That listener asks
 * dismissCallback for a pending dismissal for each collapsed row, shows the undo popup if any came
 * back, and resets every collapsed row.
 */
package com.synera.cards.client.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.SortedSet;

/**
 * Runs when a row of DragAndSwipeListView has collapsed. Once no collapse is left running, it
 * hands every collapsed position to the dismiss callback, restores the rows and shows the undo
 * popup.
 */
class CollapseStartListener extends AnimatorListenerAdapter {
    final DragAndSwipeListView list;
    final View swipeView;
    final int originalHeight;

    CollapseStartListener(DragAndSwipeListView list, View swipeView, int originalHeight) {
        this.list = list;
        this.swipeView = swipeView;
        this.originalHeight = originalHeight;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        boolean noAnimationLeft;
        synchronized (list.lock) {
            list.animatingCount--;
            list.animatingViews.remove(swipeView);
            noAnimationLeft = list.animatingCount == 0;
        }
        if (!noAnimationLeft)
            return;

        List<PendingDismissal> pendingItems = (List<PendingDismissal>) list.pendingItems;
        SortedSet<PendingCollapse> pendingCollapses = (SortedSet<PendingCollapse>) list.pendingCollapses;
        for (PendingCollapse collapse : pendingCollapses) {
            // With SINGLE_POPUP the older pending dismissals are discarded on each pass, so at
            // most the last one is left.
            if (list.undoStyle == DragAndSwipeListView.UndoStyle.SINGLE_POPUP) {
                for (PendingDismissal pending : pendingItems)
                    pending.discard();
                pendingItems.clear();
            }
            PendingDismissal pending = list.dismissCallback.createSwipeView(list, collapse.position);
            if (pending != null)
                pendingItems.add(pending);
            // Raised once per collapsed row, so a timeout message queued earlier carries an older
            // id than the current one.
            list.dismissMessageId++;
        }

        if (!pendingItems.isEmpty()) {
            DragAndSwipeListView.updateUndoMessage(list);
            DragAndSwipeListView.updateUndoButtonLabel(list);
            // The popup is at most 400 dp wide and at most 90% of the list's width: density 2 and
            // a width of 1000 give min(800, 900) = 800 px.
            list.undoPopup.setWidth((int) Math.min(list.density * 400, list.getWidth() * 0.9f));
            list.undoPopup.showAtLocation(list, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                    0, (int) (list.density * 15));
            // With autoHide the timeout starts at the next touch on the list.
            if (!list.autoHide)
                list.handler.sendMessageDelayed(list.handler.obtainMessage(list.dismissMessageId), list.undoTimeout);
        }

        // Undoes the fade, slide and collapse of each row, using this listener's originalHeight
        // for every one of them.
        for (PendingCollapse collapse : pendingCollapses) {
            ViewHelper.setAlpha(collapse.swipeView, 1f);
            ViewHelper.setTranslationX(collapse.swipeView, 0);
            ViewGroup.LayoutParams lp = collapse.itemView.getLayoutParams();
            lp.height = originalHeight;
            collapse.itemView.setLayoutParams(lp);
        }
        pendingCollapses.clear();
    }
}
