/*
 * Syncs one feed's comments in two server steps and then returns a Cursor over the locally stored
 * comments, newest first. commentFeed must report success before getPostComments is called, and
 * the local query runs only if that second call also succeeds. The loaded flag limits this to the
 * first load of each instance.
 */
package com.synera.cards.client.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class FeedSyncLoader extends AsyncTaskLoader {
    Context mContext;
    String feedId;
    String userToken;
    /**
     * Set at the start of the first load, so even a failed first attempt is not retried; every
     * later load returns null.
     */
    boolean loaded = false;
    String userKey;
    /**
     * Neither field is assigned in this class, so both are Java's default 0 when passed to
     * getPostComments.
     */
    long startTime;
    long endTime;

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    public FeedSyncLoader(Context context, String feedId, String userToken, String userKey) {
        super(context);
        this.mContext = context;
        this.feedId = feedId;
        this.userToken = userToken;
        this.userKey = userKey;
    }

    @Override
    public Object loadInBackground() {
        if (!this.loaded) {
            this.loaded = true;
            CardRepository repo = new CardRepository(mContext, ServerUrls.clientJsonUrl);
            if (repo.commentFeed(feedId, userToken, userKey).getBoolean("status")) {
                boolean result = repo.getPostComments(String.valueOf(feedId), startTime, endTime).getBoolean("status");

                if (result) {
                    // Unlike CardCursorLoader, this query does not filter on mdelete, so it
                    // returns every stored row for the feed.
                    return mContext.getContentResolver().query(CardProvider.postCommentUri,
                            new String[]{"_id", "created", "comment", "name", "image", "uid"},
                            "feed_id like ?", new String[]{String.valueOf(feedId)}, "created desc");

                }
            }
        }

        return null;
    }
}
