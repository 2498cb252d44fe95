/*
 * Shows point-history entries in a RecyclerView, each stored as an ErrorInfo whose fields are
 * reused. The message is the entry name, detail is the signed point amount, title is the usage id
 * and code is the time. Rows alternate between two faint background tints, and amounts are colored
 * by their sign.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.results.ErrorInfo;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.view.CardListView;
import com.synera.cards.megold.R;

import helpers.StringUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PointHistoryAdapter extends RecyclerView.Adapter implements CardListView {
    LayoutInflater inflater;
    List items;
    Locale locale;

    /**
     * Accent color used for gains; every other amount uses a fixed grey.
     */
    int positiveColor;

    public PointHistoryAdapter(Context context, List items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        positiveColor = ResourcesCompat.getColor(context.getResources(), R.color.accent, null);
        // The locale is read once here, so relative times follow the locale that was current at
        // construction.
        locale = CardUtils.getCurrentLocale(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PointHistoryViewHolder vh = (PointHistoryViewHolder) holder;
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        vh.nameView.setText(((ErrorInfo) items.get(position)).message);

        // detail must hold an integer string, or Integer.valueOf throws NumberFormatException.
        int amount = Integer.valueOf(((ErrorInfo) items.get(position)).detail);
        // Only gains get a plus sign and the accent color. Zero and losses are grey and keep
        // NumberFormat's own sign. In an English default locale, 1500 shows as "+1,500" and -200
        // as "-200".
        if (amount > 0) {
            vh.amountView.setText(StringUtils.builderOf("+")
                .append(NumberFormat.getInstance().format(amount)).toString());
            vh.amountView.setTextColor(positiveColor);
        } else {
            vh.amountView.setTextColor(Color.rgb(96, 96, 96));
            vh.amountView.setText(NumberFormat.getInstance().format(amount));
        }

        // Even positions get a faint light tint and odd positions a faint dark one, both at alpha
        // 10 of 255.
        if (position % 2 == 0) {
            vh.rootView.setBackgroundColor(Color.argb(10, 255,255,255));
        } else {
            vh.rootView.setBackgroundColor(Color.argb(10, 20,20,20));
        }
        vh.usageIdView.setText(((ErrorInfo) items.get(position)).title);
        vh.dateView.setText(CardUtils.formatRelativeTime(((ErrorInfo) items.get(position)).code, locale));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_point_history,
            parent, false);
        return new PointHistoryViewHolder(this, view);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {

    }

}
