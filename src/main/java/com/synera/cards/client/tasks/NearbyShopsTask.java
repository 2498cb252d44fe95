/*
 * Queries credit prices for a search text and region through CardRepository.getCreditsPrice and
 * renders the outcome on a CreditsBuyFragment. The listener is typed as ShopSearchListener but is
 * cast to CreditsBuyFragment before and after the request, so any other implementation throws
 * ClassCastException. Loading shows first. Afterwards the list view shows, followed by either the
 * items or the error.
 */
package com.synera.cards.client.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.fragments.CreditsBuyFragment;
import com.synera.cards.client.models.ListResult;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

import java.util.ArrayList;

public class NearbyShopsTask extends AsyncTask<Integer, Integer, Object> implements DialogInterface.OnDismissListener {

	private CardRepository apiClient;
	private ShopSearchListener listener;
	String query;
    String region;


    public NearbyShopsTask(Context context,String q, String region,  ShopSearchListener listener) {
		this.query = q;
        this.apiClient = new CardRepository(context, ServerUrls.clientJsonUrl);
		this.listener = listener;
        this.region = region;
	}

	@Override
	protected Object doInBackground(Integer... arg) {
        ListResult result = apiClient.getCreditsPrice(query, region);
        return (Object) result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancelling suppresses onPostExecute, so none of showList, showCredits or showError is
		// called.
		cancel(true);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Object result) {
        ListResult sr = (ListResult)result;
        ((CreditsBuyFragment)listener).showList();
        if(sr.success){
            ArrayList list = sr.items;
            ((CreditsBuyFragment)listener).showCredits(list);
        }else{
            String error = sr.message;
            ((CreditsBuyFragment)listener).showError(error);
        }
	}

	@Override
	protected void onPreExecute() {
		((CreditsBuyFragment)listener).showLoading();
	}
}
