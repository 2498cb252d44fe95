/*
 * Callbacks CardInfoTask calls for load start, finish, and success or failure.
 */
package com.synera.cards.client.tasks;

import java.util.ArrayList;

public interface CardInfoListener {
    public void onLoadStarted();
    public void onLoadFinished();
    public void onLoaded(ArrayList credits);
    public void onLoadFailed(int code, String message);
}
