/*
 * Adds nothing to BaseApiTask; the comment and SMS tasks extend it.
 */
package com.synera.cards.client.tasks;

import android.content.Context;

public class ClientApiTask extends BaseApiTask {
	
	public ClientApiTask(Context context, TaskCallback listener){
		super(context, listener);
	}
	

}
