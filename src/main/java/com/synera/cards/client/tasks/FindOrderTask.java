/*
 * Loads the credit products for a card off the UI thread, then looks for the one whose productCode
 * equals the requested order name. The listener gets the success flag, the message, the matched
 * order or null, the full list and the match's index. Dismissing the dialog this task listens to
 * cancels it.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.models.Order;
import com.synera.cards.client.models.TaskResult;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

import java.util.ArrayList;

public class FindOrderTask extends AsyncTask implements DialogInterface.OnDismissListener{
	
	OrderCheckCallback listener;

	private CardRepository api;
	String cardId;
	String orderName;
	
	public FindOrderTask(Context context, OrderCheckCallback listener, String cardId, String orderName){
		this.cardId = cardId;
		this.orderName = orderName;
		api = new CardRepository(context, ServerUrls.clientJsonUrl);
		this.listener = listener;
	}	

	@Override
	protected Object doInBackground(Object[] params) {
		
		// The repository's TaskResult is returned, and onPostExecute reads its payload as an
		// ArrayList of Order.
		return this.api.getCreditProducts(cardId);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		this.cancel(true);						
	}

	@Override
	protected void onPostExecute(Object result) {	
		TaskResult res = (TaskResult)result;
		if(listener != null){
			int i=0;
			Order order = null;
			if(res.success){
				// i counts the orders before the match, so a match at the third entry gives i = 2.
				// A failed result skips the loop.
				for(Order o : (ArrayList<Order>)res.payload){
					if(o.productCode.contentEquals(this.orderName)){
						order = o;
						break;
					}
					i++;
				}
			}
			// position is 0 when no matching order was found
			if(order == null){
				i = 0;
			}
			listener.onOrderChecked(res.success, res.message, order, (ArrayList<Order>)res.payload, i);
		}
	}

}
