/*
 * Forces the soft keyboard open for the comment field's window and then focuses that field; it
 * does this each time it is run, whether called directly or posted.
 */
package com.synera.cards.client;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class KeyboardShowRunnable implements Runnable {
    final TestCommentActivity activity;

    KeyboardShowRunnable(TestCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager =
                (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This call toggles, so if the keyboard is already showing it is hidden instead.
        inputMethodManager.toggleSoftInputFromWindow(
                activity.commentText.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
        activity.commentText.requestFocus();
    }
}
