/*
 * Callbacks that SubscribeTask makes on the UI thread when a subscription starts, finishes,
 * succeeds or asks for an SMS code.
 */
package com.synera.cards.client.tasks;

public interface SubscribeListener {
	
	public void onSubscribeStarted();
	
	public void onSubscribeFinished();
	
	public void onSubscribeSucceeded(String serial, String secret);
	
	public void onSubscribeRetry(String serial, String secret, String mobile);
	
	public void onSmsCodeRequested(String serial, String secret, String mobile, String request);

}
