/*
 * Toggles the like on a feed item, and does nothing when no cursor is held. A click reads the like
 * state and count from the first row of the held cursor, updates the button's count, icon and
 * selected state at once, sends the change through a LikeFeedTask on the activity's task fragment,
 * and writes the new count and mliked into the feeds provider. The next click sees the new values
 * only through a cursor that reflects them, such as one passed to setCursor.
 */
package com.synera.cards.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.LikeFeedTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.megold.R;

class LikeClickListener implements View.OnClickListener {

    private Cursor cursor;

    private Button likeButton;

    final TestCommentActivity activity;


    public LikeClickListener(TestCommentActivity testCommentActivity, Cursor cursor, Button likeButton) {
        this.activity = testCommentActivity;
        this.cursor = cursor;
        this.likeButton =likeButton;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void onClick(View v) {
        Button imgBtn = (Button) v;
        if (cursor != null) {
            cursor.moveToFirst();
            final int liked = cursor.getInt(cursor.getColumnIndex("liked"));
            boolean unliked = liked == 1;
            int mliked = cursor.getInt(cursor.getColumnIndex("mliked"));
            boolean reverse  = false;
            // Reverse means unlike. With liked 0 and mliked 0, a click adds one and sets mliked to
            // 2; the next click sees mliked 2, subtracts one and sets mliked back to 0. With liked
            // 1 and mliked 0, a click unlikes and sets mliked to 1; the next click likes and sets
            // mliked to (1+2)%3 = 0.
            if ((mliked== 0  && unliked) || mliked == 2)
                reverse = true;
            int updated = cursor.getInt(cursor.getColumnIndex("like_count"));
            updated++;
            String feed_id = cursor.getString(cursor.getColumnIndex("feed_id"));
            ContentValues values = new ContentValues();
            if (!reverse) {
                values.put("like_count", updated);
                values.put("mliked", (liked + 2) % 3);
                this.activity.showLikeCount(likeButton, updated);
                this.activity.setButtonIcon(imgBtn ,activity.getResources().getDrawable(R.drawable.ic_like_cbutton));
                imgBtn.setSelected(true);

                updateLike(feed_id, true);

            }
            else{
                // updated was already raised by one, so subtracting two leaves the stored count
                // minus one.
                updated -= 2;
                values.put("like_count", updated);
                values.put("mliked", liked);
                this.activity.showLikeCount(likeButton, updated);
                this.activity.setButtonIcon(imgBtn, activity.getResources().getDrawable(R.drawable.ic_like_gbutton));
                imgBtn.setSelected(false);

                updateLike(feed_id, false);
            }

            activity.getContentResolver().update(CardProvider.feedsUri  , values, "feed_id like ? ", new String[]{feed_id});

        }
    }

    private void updateLike(String feedId, boolean b) {
        Bundle args = new Bundle();
        args.putString("card_id", activity.cardId);
        args.putString("feed_id",feedId);
        args.putBoolean("like", b);

        // activity.activity is cast to TaskCallback, so it must implement it or this throws
        // ClassCastException.
        LikeFeedTask likeFeedTask = new LikeFeedTask(activity.activity, (TaskCallback) activity.activity);
        activity.taskFragment.execute(args, likeFeedTask);

    }
}
