/*
 * Handles a tap on the undo popup's button. It calls onDismissed on some or all of the list's
 * pending dismissals, chosen by undoStyle, and drops them from the list. It then hides the popup
 * if nothing is left, or refreshes the popup's message and label. The tap also bumps
 * dismissMessageId, so a delayed message UndoHandler has already queued no longer matches.
 */
package com.synera.cards.client.view;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Undo button of DragAndSwipeListView's popup: undoes the pending dismissals as the undo style
 * says and hides the popup when none are left.
 */
class UndoClickListener implements View.OnClickListener {
    final DragAndSwipeListView list;

    UndoClickListener(DragAndSwipeListView list, Object unused) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        List<PendingDismissal> pending = (List<PendingDismissal>) list.pendingItems;
        if (!pending.isEmpty()) {
            switch (list.undoStyle) {
                case SINGLE_POPUP:
                    pending.get(0).onDismissed();
                    pending.clear();
                    break;
                case COLLAPSED_POPUP:
                    // Newest first: pending [a, b, c] runs c, then b, then a.
                    Collections.reverse(pending);
                    for (PendingDismissal item : pending)
                        item.onDismissed();
                    pending.clear();
                    break;
                case MULTILEVEL_POPUP:
                    // Multilevel takes only the last entry, so three pending entries need three
                    // taps.
                    pending.get(pending.size() - 1).onDismissed();
                    pending.remove(pending.size() - 1);
                    break;
            }
        }

        if (pending.isEmpty()) {
            if (list.undoPopup.isShowing())
                list.undoPopup.dismiss();
        } else {
            DragAndSwipeListView.updateUndoMessage(list);
            DragAndSwipeListView.updateUndoButtonLabel(list);
        }
        list.dismissMessageId++;
    }
}
