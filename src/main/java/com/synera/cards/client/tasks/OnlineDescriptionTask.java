/*
 * Prepares a card's online detail. It syncs flags, resolves the card id, requests the card's feed
 * and makes sure the card exists locally. Then it syncs the online detail to learn the subscribed
 * and self states. The hosting Context must implement OnlineDescriptionListener; it gets
 * onSubscribeStarted, then onDescriptionLoaded or onDescriptionFailed, then onSubscribeFinished.
 * The tag and the optional model are handed back untouched so the caller can match the reply.
 */
package com.synera.cards.client.tasks;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

public class OnlineDescriptionTask extends AsyncTask<Integer, Integer, Object> implements DialogInterface.OnDismissListener {

	private CardRepository apiClient;

	/**
	 * self keeps the constructor's value unless a successful detail sync overwrites it; subscribed
	 * stays false until then.
	 */
	private boolean subscribed=false, self=true;
	private boolean forceRemote = false;

    private SearchSettings model;

    private String tag = "";
    ContentResolver contentResolver;

    String cardId;
	private OnlineDescriptionListener listener;

	private Context context;
	public OnlineDescriptionTask(Context context, String cardId, boolean self, String tag) {
	    this(context,cardId,self,tag,null);
	}	

    public OnlineDescriptionTask(Context context, String cardId, boolean self, String tag, SearchSettings model) {
        this.cardId = cardId;
        this.model = model;
        this.tag = tag;
        this.context = context;
        this.self = self;
        // In a debug shop the card id comes from a server lookup in doInBackground and replaces
        // the caller's id.
        forceRemote = CardUtils.isDebugShop(context);
        contentResolver = context.getContentResolver();
        try {
            listener = (OnlineDescriptionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnlineDescriptionListener");
        }
        apiClient = new CardRepository(context, ServerUrls.clientJsonUrl);
    }

	@Override
	protected Object doInBackground(Integer... arg) {
		ApiResult result = new ApiResult();
        apiClient.syncFlags();

        if (forceRemote) {
            // The status field of this sync result is used as the card id and is also the id
            // reported to the listener.
            result = apiClient.syncCardByCustomId(CardUtils.getDebugAppId(context));
            cardId = result.status;
        } else if (cardId != null) {
            result.status = cardId;
        }

        // When no id is known, every step after syncFlags is skipped and result.code keeps
        // ApiResult's default.
        if (cardId != null) {
            apiClient.getFeeds(cardId, 0, 1L, 1L);
            CardUtils.setCardId(context, cardId);

            // The sort clause carries "limit 1", so at most one row is read just to test whether
            // the card exists.
            Cursor feed = contentResolver.query(
                    CardProvider.cardsUri,
                    new String[] { "card_id" },
                    "card_id LIKE ?",
                    new String[]{cardId},
                    "card_id asc limit 1");
                int count = 0;
                if (feed != null && feed.getCount() > 0) {
                    count = 1;
                }
                if (feed != null) {
                    feed.close();
                }

            // A card missing locally triggers a full card sync before the detail sync.
            if (count == 0) {
                apiClient.syncCards();
            }
            Bundle cardDetail = apiClient.syncOnlineCardDetail(cardId);
            if (cardDetail.getBoolean("status")) {
                result.code = 200;
                subscribed = cardDetail.getBoolean("subscribed");
                self = cardDetail.getBoolean("self");
            } else {
                // 203 marks a failed detail sync, and onPostExecute treats every code other than
                // 200 as a failure.
                result.code = 203;
                result.message = context.getString(R.string.MSG_NETWORK_ERROR);
            }
        }
        return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Object result) {
		ApiResult sr = (ApiResult) result;
        if (sr.code == 200)
            listener.onDescriptionLoaded(sr.status, subscribed, self, tag, model);
        else listener.onDescriptionFailed(sr.status, tag, sr);
        listener.onSubscribeFinished();
	}

    @Override
    protected void onPreExecute() {
        listener.onSubscribeStarted();
    }

}
