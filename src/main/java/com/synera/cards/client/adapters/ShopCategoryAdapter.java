/*
 * Shows CardInfo items in a RecyclerView, each bound by a ShopCategoryViewHolder that also
 * receives the select listener. setItems replaces the list and redraws every row, and the count is
 * zero until setItems is called. Each item must be a CardInfo, since binding casts it.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.models.CardInfo;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.megold.R;

import java.util.List;

public class ShopCategoryAdapter extends RecyclerView.Adapter{

	private LayoutInflater inflater;
	private List        items;
	private CardSelectListener listener;

	public ShopCategoryAdapter(Context context, CardSelectListener listener)
	{
		this.listener = listener;
		// The returned instance is not kept.
		ImageLoader.getInstance(context);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference, so later changes to it appear only after another notify.
	 */
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}



	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		ShopCategoryViewHolder h = (ShopCategoryViewHolder) holder;
		h.bind((CardInfo) items.get(position));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ShopCategoryViewHolder(this, inflater.inflate(R.layout.item_shop_category, parent, false), listener);
	}
}
