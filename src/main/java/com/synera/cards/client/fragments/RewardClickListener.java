/*
 * Opens RewardActivity for the fragment's card, with item_id and item_point extras, only after the
 * CardPointFragment's loaded flag is set; clicks before that do nothing.
 */
package com.synera.cards.client.fragments;

import android.content.Intent;
import android.view.View;

import com.synera.cards.client.RewardActivity;

class RewardClickListener implements View.OnClickListener {
    final CardPointFragment fragment;

    RewardClickListener(CardPointFragment cardPointFragment) {
        this.fragment = cardPointFragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.loaded) {
            Intent intent = new Intent(this.fragment.getActivity(), RewardActivity.class);
            intent.putExtra("item_id", this.fragment.cardId);
            intent.putExtra("item_point", this.fragment.currentPoint);
            this.fragment.startActivity(intent);
        }
    }
}
