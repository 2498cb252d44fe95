/*
 * Handles taps on an online card list entry. In near mode, a tap on the show-all row opens the
 * full list in StoreActivity. Otherwise the entry's search settings decide the action: a
 * subscribed card opens directly, and one not yet subscribed fetches its description.
 */
package com.synera.cards.client.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.synera.cards.client.StoreActivity;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.tasks.OnlineDescriptionTask;
import com.synera.cards.megold.R;

class ShopItemClickListener implements AdapterView.OnItemClickListener {
    final OnlineCardFragment fragment;
    ShopItemClickListener(OnlineCardFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        int viewId = arg1.getId();
        // This check comes first because in near mode the show-all row is handled by the activity,
        // and the adapter is never read.
        if (fragment.nearMode && viewId == R.id.showall) {
            ((StoreActivity)fragment.getActivity()).showAllCards();
            return;
        }
        SearchSettings settings = (SearchSettings)fragment.adapter.getItem(pos);
        if (settings.subscribed) {
            fragment.openCard(settings.cardId, settings.status);
        } else if (!settings.pending) {
            // The task receives a single parameter with value 0.
            Integer[] params = new Integer[1];
            params[0] = 0;
            OnlineDescriptionTask descriptionTask = new OnlineDescriptionTask(fragment.getActivity(), settings.cardId, settings.selfSubscribe, "normal", settings);
            descriptionTask.execute(params);
        }
    }
}
