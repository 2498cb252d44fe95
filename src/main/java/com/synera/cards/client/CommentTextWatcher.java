/*
 * Keeps the send button in step with the comment box by enabling sending after each edit when
 * there is text or an attached image.
 */
package com.synera.cards.client;

import android.text.Editable;
import android.text.TextWatcher;

class CommentTextWatcher implements TextWatcher{
	
	final TestCommentActivity activity;

	CommentTextWatcher(TestCommentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String comment = activity.commentText.getText().toString();

		// Because && binds before ||, either non-empty text or a non-null temporary image path is
		// enough to enable the button. An empty box with no image disables it.
		activity.sendButton.setEnabled(activity.commentText.getText()!=null && comment.length()>0 || activity.tempImagePath != null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
}
