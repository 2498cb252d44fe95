/*
 * Holds one order row. The constructor finds the icon, title, time and status views and makes
 * item_click call onClick, which passes the bound order id to the OrderActionListener.
 * OrderAdapter calls setTitle, setTime, setStatus, loadIcon and bindListener on every bind. Each
 * holder has its own ImageLoader.
 */
package com.synera.cards.client.adapters;

import helpers.StringUtils;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView icon;
    private TextView title;
    private TextView time;
    private TextView status;
    private OrderActionListener listener;
    private String orderId;
    private ImageLoader imageLoader;

    public OrderViewHolder(OrderAdapter adapter, View v) {
        super(v);
        icon = (ImageView) v.findViewById(R.id.order_icon);
        title = (TextView) v.findViewById(R.id.order_title);
        time = (TextView) v.findViewById(R.id.order_time);
        status = (TextView) v.findViewById(R.id.order_status);
        v.findViewById(R.id.item_click).setOnClickListener(this);
        imageLoader = new ImageLoader(v.getContext());
    }

    public void bindListener(OrderActionListener listener, String orderId) {
        this.listener = listener;
        this.orderId = orderId;
    }

    public void setTitle(String stringId) {
        StringUtils.setText(stringId, title);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onAction(orderId);
        }
    }

    public void loadIcon(String iconPath) {
        // The icon URL is ServerUrls.baseUrl followed by iconPath, with a waiting drawable until
        // the image loads.
        imageLoader.loadImageRes(StringUtils.concat(new StringBuilder(), ServerUrls.baseUrl, iconPath), icon, R.drawable.ic_cover_waiting, 0, 0, 0);
    }

    public void setTime(long timestamp) {
        // The timestamp is narrowed to int before formatting with the locale of the view's
        // context.
        time.setText(CardUtils.formatDateTime((int) timestamp, CardUtils.getLocale(time.getContext())));
    }

    public void setStatus(String statusText, String statusCode) {
        status.setText(statusText);
        if (statusCode.contentEquals("P")) {
            status.setTextColor(Color.parseColor("#63a2eb"));
        } else if (statusCode.contentEquals("N")) {
            status.setTextColor(Color.parseColor("#fb4a4a"));
        } else if (statusCode.contentEquals("C")) {
            status.setTextColor(Color.parseColor("#42b88e"));
        } else if (statusCode.contentEquals("R")) {
            status.setTextColor(Color.parseColor("#F5a623"));
        } else if (statusCode.contentEquals("I")) {
            status.setTextColor(Color.parseColor("#9b9b9b"));
        }else{
            status.setTextColor(ResourcesCompat.getColor(status.getResources(), R.color.accent, null));
        }
    }
}
