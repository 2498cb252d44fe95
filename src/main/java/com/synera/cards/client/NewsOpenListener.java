/*
 * Starts GetNewsTask on a click, through the news activity's task fragment, with the activity's
 * context receiving the callbacks.
 */
package com.synera.cards.client;

import android.view.View;

import com.synera.cards.client.tasks.GetNewsTask;
import com.synera.cards.client.tasks.TaskCallback;

class NewsOpenListener implements View.OnClickListener {
	final NewsActivity activity;
	
	NewsOpenListener(NewsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		GetNewsTask task = new GetNewsTask(activity.context, (TaskCallback) activity.context);

		// With no task fragment the click does nothing; the task always gets null parameters.
		if(activity.taskFragment!=null) {
			activity.taskFragment.execute(null, task);
		}
	}
}
