/*
 * Item click handler for FeedFragment's list. It asks the adapter for the image URL of the tapped
 * row. When there is one, it opens ImageFullViewActivity with the URL under "cardurl" and plays a
 * right-to-left transition.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.synera.cards.client.ImageFullViewActivity;
import com.synera.cards.megold.R;

class FeedImageClickListener implements AdapterView.OnItemClickListener {
    final FeedFragment owner;

    FeedImageClickListener(FeedFragment feedFragment) {
        owner = feedFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Subtracting headerCount turns the list position into a data index. For example, position
        // 3 with one header reads item 2.
        String url = owner.adapter.getImageUrlAt(i-owner.headerCount);
        if(url != null) {
            Intent intent= new Intent(owner.context, ImageFullViewActivity.class);
            Bundle extras=new Bundle();
            extras.putString("cardurl", url);
            intent.putExtras(extras);
            // The following cast needs owner.context to be an Activity, which
            // FeedFragment.onCreate provides.
            owner.startActivity(intent);
            ((Activity) owner.context).overridePendingTransition(R.anim.right_to_left_re, R.anim.right_to_left);
        }
    }
}
