/*
 * Declares callbacks a host implements for an upgrade dialog, readiness and loading checks, task
 * fragment attachment, version check, retry and empty state.
 */
package com.synera.cards.client.callbacks;

public interface CardsCallback {
	public void showUpgradeDialog();
	public boolean isReady();
	public void attachTaskFragment();
	public void startVersionCheck();
	public boolean isLoading();
	public void onRetry();
	public void showEmpty();
}
