/*
 * Feeds a spinner with two fixed reward filters. The closed spinner shows the chosen title in a
 * header layout, and the open list shows each title in a navigation row. Each form inflates its
 * own layout once and then reuses it through a holder stored in the view tag.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.synera.cards.megold.R;

public class RewardFilterAdapter extends BaseAdapter implements SpinnerAdapter {
    private final LayoutInflater inflater;
    /**
     * String resource ids. Their order sets the spinner positions, 0 for all and 1 for eligible.
     */
    int[] filterTitles = { R.string.reward_filter_all, R.string.reward_filter_eligible};

    public RewardFilterAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return filterTitles.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed resource id, not the resolved text.
        return filterTitles[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_header, parent, false);
            holder = new HeaderHolder(this);

            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            convertView.setTag(holder);
        } else {
            // Reuse assumes convertView came from this method, so its tag is a HeaderHolder.
            holder = (HeaderHolder) convertView.getTag();
        }

        holder.subtitleView.setText(filterTitles[position]);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means every recycled header view has the same layout.
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_navigation_reward, parent, false);
            holder = new DropDownHolder(this);

            holder.titleView = (TextView) convertView.findViewById(R.id.list_navigation_item_title);
            convertView.setTag(holder);
        } else {
            // Reuse assumes the recycled drop-down view carries a DropDownHolder tag set above.
            holder = (DropDownHolder) convertView.getTag();
        }

        holder.titleView.setText(filterTitles[position]);

        return convertView;
    }
}
