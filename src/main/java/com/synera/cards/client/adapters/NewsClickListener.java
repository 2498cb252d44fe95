/*
 * Handles a tap on a news cell by reading the ResponseData stored in the view's tag. An "http"
 * link opens in a browser through ACTION_VIEW. A "synera" link looks up the card id in
 * CardProvider.cardsUri and opens either the card home screen or the information screen. The
 * adapter's context must be an Activity, because both in-app routes cast it to set the transition
 * animation.
 */
package com.synera.cards.client.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.InformationActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.ResponseData;
import com.synera.cards.megold.R;

class NewsClickListener implements View.OnClickListener {
    final NewsAdapter adapter;


    NewsClickListener(NewsAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        // The tag is set by NewsAdapter.getView, so this is the entry that cell shows.
        final ResponseData cover = (ResponseData) v.getTag();
        // A null link, or a link that starts with neither "http" nor "synera", makes the tap do
        // nothing.
        if (cover.third != null) {
            if (cover.third.startsWith("http")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(cover.third));
                adapter.context.startActivity(browserIntent);
            }else if (cover.third.startsWith("synera")){
                // A "synera" link opens the card's home screen at tab 9 if the card exists
                // locally. If it does not, the information screen opens instead.
                Cursor c = adapter.context.getContentResolver().query(CardProvider.cardsUri, new String[]{"name"},"card_id like ?",new String[]{cover.fourth},null);
                // Any matching row counts, so one or more cards with a card_id like the entry's id
                // select the home screen.
                if(c != null && c.getCount() > 0) {
                    Intent cardIntent = new Intent(adapter.context, CardHomeActivity.class);
                    cardIntent.putExtra("card_id",cover.fourth);
                    cardIntent.putExtra("tab_id",9);
                    adapter.context.startActivity(cardIntent);
                    ((Activity) adapter.context).overridePendingTransition(R.anim.right_to_left_re,R.anim.right_to_left);
                    c.close();
                    // Nulling the cursor after closing it keeps the check below from closing it a
                    // second time.
                    c = null;

                }else {
                    Intent cardIntent = new Intent(adapter.context, InformationActivity.class);
                    cardIntent.putExtra(InformationActivity.cardIdKey,cover.fourth);
                    adapter.context.startActivity(cardIntent);
                    ((Activity) adapter.context).overridePendingTransition(R.anim.right_to_left_re,R.anim.right_to_left);
                }
                // Closes the cursor when the query matched nothing, since the other branch already
                // closed it.
                if(c != null){
                    c.close();
                }
            }
        }
    }
}
