/*
 * Sends every tap on its view to the activity's image picker and keeps no state of its own.
 */
package com.synera.cards.client;

import android.view.View;

class CommentClickListener implements View.OnClickListener{
	final TestCommentActivity activity;
	
	CommentClickListener(TestCommentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openImagePicker();
	}
	
}
