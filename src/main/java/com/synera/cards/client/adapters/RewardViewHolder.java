/*
 * Holds the views of one reward row and forwards a tap on its redeem button to the reward
 * activity, together with the reward and the icon currently shown.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synera.cards.client.RewardActivity;
import com.synera.cards.client.models.Reward;
import com.synera.cards.megold.R;

class RewardViewHolder implements View.OnClickListener {
    public TextView pointsView;
    public TextView nameView;
    public TextView remarkView;

    public TextView expireView;
    public Button redeemButton;
    public ImageView iconView;

    public RewardActivity activity;
    /**
     * Set outside the constructor. onClick passes whatever reward is assigned when the tap
     * happens, or null if none has been set.
     */
    public Reward reward;

    public RewardViewHolder(RewardAdapter rewardAdapter, View view, RewardActivity rewardActivity) {
        pointsView = (TextView) view.findViewById(R.id.point);
        nameView = (TextView) view.findViewById(R.id.name);
        remarkView = (TextView) view.findViewById(R.id.remark);
        expireView = (TextView) view.findViewById(R.id.expire);
        redeemButton = (Button) view.findViewById(R.id.redeem);
        iconView = (ImageView) view.findViewById(R.id.icon);

        activity = rewardActivity;
        redeemButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Passes the icon's drawable as it stands at tap time, which is null if none is set.
        activity.confirmUseItem(reward, iconView.getDrawable());
    }
}
