/*
 * Fetches the comments of one feed from the server and then returns a Cursor over the locally
 * stored comments that are not deleted, newest first. minTime is replaced by the server's "min"
 * value after each successful fetch, and since every start forces a new load, the next load uses
 * that updated value.
 */
package com.synera.cards.client.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class CardCursorLoader extends AsyncTaskLoader {
    Context mContext;
    String feedId;
    long startTime;
    long minTime;


    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    public CardCursorLoader(Context context, String feedId, long minTime) {
        super(context);
        this.mContext = context;
        this.feedId = feedId;
        // startTime is 0 at construction, and this class never assigns it again.
        this.startTime = 0;
        this.minTime = minTime;
    }

    @Override
    public Object loadInBackground() {

        Bundle result = null;
        Cursor cursor = null;
        CardRepository repo = new CardRepository(mContext, ServerUrls.clientJsonUrl);
        String params = startTime + ";" + minTime;
        result = repo.getPostComments(String.valueOf(feedId), startTime, minTime);
        // When the fetch reports failure, no local query runs and the loader delivers null.
        if (result.getBoolean("status")) {
            // Binds feedId as the argument of a LIKE match and excludes rows whose mdelete flag is
            // set.
            cursor = mContext.getContentResolver().query(CardProvider.postCommentUri,
                    new String[]{"_id", "created", "comment", "name", "image", "uid"},
                    "feed_id like ? and mdelete = 0", new String[]{String.valueOf(feedId)}, " created desc");
            minTime = result.getLong("min");
        }
        params = startTime + ";" + minTime;

        return cursor;
    }

}
