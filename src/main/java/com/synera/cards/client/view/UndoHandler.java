package com.synera.cards.client.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hides DragAndSwipeListView's undo popup when the latest delayed dismiss message arrives.
 */
class UndoHandler extends Handler {
    final DragAndSwipeListView list;

    UndoHandler(DragAndSwipeListView list, Object unused) {
        super(Looper.getMainLooper());
        this.list = list;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == list.dismissMessageId)
            list.discardPending();
    }
}
