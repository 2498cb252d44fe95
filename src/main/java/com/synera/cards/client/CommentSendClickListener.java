package com.synera.cards.client;

import android.os.Bundle;
import android.view.View;

/**
 * Sends the typed comment: loader 2 posts it, with any chosen image, and reloads the comments.
 */
class CommentSendClickListener implements View.OnClickListener {
    final TestCommentActivity activity;

    CommentSendClickListener(TestCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString(TestCommentActivity.PARAM_POST_ID, activity.postId);
        args.putString("msg", activity.commentText.getText().toString());
        activity.getSupportLoaderManager().restartLoader(2, args, activity);
    }
}
