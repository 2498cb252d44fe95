/*
 * Callbacks BaseApiTask makes for the start, progress, result, cancellation and reattachment of a
 * task.
 */
package com.synera.cards.client.tasks;

import android.os.Bundle;

public interface TaskCallback {
	
	public void onResult(Object result);
	public void onTaskStarted();
	public void onTaskCancelled();
	public void onWaiting();
	public void onProgress(Bundle values);
	public void onReattached();
	
}
