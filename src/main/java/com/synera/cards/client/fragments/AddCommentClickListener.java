/*
 * Gives the CommentFragment a new AddCommentTask on each send click. It attaches that task and
 * then calls attachAdapter, so each comment runs through its own task object.
 */
package com.synera.cards.client.fragments;

import android.view.View;

import com.synera.cards.client.tasks.AddCommentTask;

class AddCommentClickListener implements View.OnClickListener {
    final CommentFragment fragment;

    AddCommentClickListener(CommentFragment commentFragment) {
        this.fragment = commentFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.commentAdapter = new AddCommentTask(fragment.context, fragment.listener);
        fragment.attachTask(fragment.commentAdapter);
        fragment.attachAdapter();
    }
}
