/*
 * ListView adapter for Reward items that shows either every reward or only those within reach of a
 * level given at construction, with setFiltered switching between them. getView reuses row holders
 * through view tags, fills points, name, remark, expiry date and redeem button, then hides most of
 * them in compact mode. Each row's image loads from the server behind an animated placeholder.
 * Count, item and view all read whichever list filtered selects.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.res.ResourcesCompat;

import com.synera.cards.client.RewardActivity;
import com.synera.cards.client.models.Reward;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.Locale;

public class RewardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList rewards;
    /**
     * Built once in the constructor; later changes to rewards are not reflected here.
     */
    private ArrayList filteredRewards;
    private RewardActivity activity;
    private  ImageLoader imageLoader;

    private boolean showBadge;
    private boolean compact;
    private boolean filtered = false;

    public RewardAdapter(final Context context, ArrayList rewards, RewardActivity activity, boolean showBadge, boolean compact, int maxLevel) {
        super();
        this.context = context;
        this.rewards = rewards;
        this.activity = activity;
        this.imageLoader = ImageLoader.getInstance(context);
        this.showBadge = showBadge;
        filteredRewards = new ArrayList();
        for( Reward r: (ArrayList<Reward>)(this.rewards) ){
            // Keeps rewards whose negated point amount is at most maxLevel; e.g. with maxLevel
            // 500, -300 passes (300 ≤ 500) and -800 does not.
            if( r.pointAmount * (-1) <= maxLevel){
                this.filteredRewards.add(r);
            }
        }
        this.compact = compact;
    }
    public void setFiltered(boolean filter){
        this.filtered = filter;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Reads the list selected by filtered, giving 0 when that list is null.
        if(this.filtered){
            return this.filteredRewards != null ?this.filteredRewards.size(): 0;
        }else {
            return this.rewards !=null ?this.rewards.size(): 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if(filtered){
            return this.filteredRewards != null ? (Reward)this.filteredRewards.get(position): null;
        }else {
            return this.rewards !=null ?(Reward)this.rewards.get(position): null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        RewardViewHolder holder = null;
        // A new row inflates a holder and stores it as the view tag; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_reward, parent, false);
            holder = new RewardViewHolder(this, view, this.activity );

            view.setTag(holder);
        } else {
            holder = (RewardViewHolder)convertView.getTag();
            view = convertView;
        }

        Reward r = null;
        if(filtered){
            r = (Reward)this.filteredRewards.get(position);
        }else {
            r = (Reward)this.rewards.get(position);
        }

        // The points label is appended directly after the amount, with no separator added here.
        holder.pointsView.setText(r.displayAmount + this.context.getString(R.string.points));
        holder.nameView.setText(r.name);
        holder.remarkView.setText(r.remark);
        if (r.remark != null && !r.remark.isEmpty()) {
            holder.remarkView.setVisibility(View.VISIBLE);
        } else {
            holder.remarkView.setVisibility(View.GONE);
        }
        holder.reward = r;

        // An expireDate of 0 means the reward doesn't expire; otherwise it is cast to int and
        // formatted as day, month and year.
        if (r.expireDate == 0) {
            holder.expireView.setVisibility(View.GONE);
        } else {
            holder.expireView.setVisibility(View.VISIBLE);
            String mode = this.context.getString(R.string.card_reward_label_expire);
            mode = mode + " ";
            holder.expireView.setText(mode + CardUtils.formatDateDayMonthYear((int) r.expireDate, Locale.getDefault()));
        }
        if(this.showBadge){
            holder.redeemButton.setVisibility(View.VISIBLE);
        }else{
           holder.redeemButton.setVisibility(View.GONE);
        }
        // Runs after the other visibility settings, so compact mode overrides them.
        if(this.compact){
            holder.remarkView.setVisibility(View.GONE);
            holder.expireView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.redeemButton.setVisibility(View.GONE);
        }

        // A fresh animated placeholder is started for each bind so it animates while the image
        // loads; the resource must be an AnimationDrawable or the cast fails.
        AnimationDrawable holderIcon = (AnimationDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_reward_waiting, null);
        holderIcon.start();
        imageLoader.loadImage(ServerUrls.BASE_URL + r.imagePath, holder.iconView, holderIcon, 0, 0);
        return view;
    }

}
