/*
 * Switches the reward list between all items and a filtered set according to the spinner. Position
 * 0 turns filtering off, and every other position turns it on. After each change the adapter's
 * count shows the empty state when it is 0 and the list state otherwise. Nothing happens when
 * there is no adapter or when the selection is cleared.
 */
package com.synera.cards.client;

import android.view.View;
import android.widget.AdapterView;

class RewardSpinnerListener implements AdapterView.OnItemSelectedListener {
    final RewardActivity activity;

    RewardSpinnerListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,int pos,long id)
    {
        if (pos == 0)
        {
            if (activity.rewardAdapter != null) {
                activity.rewardAdapter.setFiltered(false);
                int count = activity.rewardAdapter.getCount();
                if (count == 0) {
                    activity.showEmptyState();
                } else {
                    activity.showListState();
                }
            }
        } else {
            if (activity.rewardAdapter != null) {
                activity.rewardAdapter.setFiltered(true);
                int count = activity.rewardAdapter.getCount();
                if (count == 0) {
                    activity.showEmptyState();
                } else {
                    activity.showListState();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
