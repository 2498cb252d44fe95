/*
 * Binds one home menu entry to a row with an icon, a label and a badge, and reports clicks to a
 * card home fragment. bind must run before a click, because onClick reads the stored entry. Clicks
 * are ignored until setListener supplies a fragment.
 */
package com.synera.cards.client.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.fragments.CardHomeFragment;
import com.synera.cards.megold.R;

class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	public MenuItemViewHolder(HomeMenuAdapter owner, View itemView)
	{
		super(itemView);
		this.owner = owner;
		itemView.setOnClickListener(this);
		this.icon = (ImageView) itemView.findViewById(R.id.icon);
		this.label = (TextView) itemView.findViewById(R.id.label);
		this.badge = (TextView) itemView.findViewById(R.id.badge_menu);
	}

	public void bind(HomeMenuEntry item)
	{
		this.item = item;
		// A non-empty title wins over titleRes, so entries built from a title show their text and
		// the others show their string resource.
		if ((item.title != null) && (!item.title.isEmpty()))
			this.label.setText(item.title);
		else
			this.label.setText(item.titleRes);
		if (item.badgeCount <= 0)
			this.badge.setVisibility(View.GONE);
		else
		{
			this.badge.setVisibility(View.VISIBLE);
			// Counts above 999 are capped, so 1500 shows "999+"; a count of zero or less hides the
			// badge.
			if (item.badgeCount > 999)
				this.badge.setText("999+");
			else
				this.badge.setText(String.valueOf(item.badgeCount));
		}
		if (item.imageUrl != null)
		{
			Drawable placeholder = ResourcesCompat.getDrawable(this.icon.getResources(), R.drawable.ic_icon_web, null);
			DrawableCompat.setTint(placeholder, this.icon.getResources().getColor(R.color.accent));
			// On older platforms the drawable is mutated before the color filter, so the filter
			// stays on this copy and does not reach other users of the resource.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				DrawableCompat.setTint(placeholder, this.icon.getResources().getColor(R.color.accent));
			else
				placeholder.mutate().setColorFilter(this.icon.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
			com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(placeholder);
			// Glide shows the tinted web icon while loading and replaces it with the remote image.
			// The request is tied to the adapter's context.
			com.bumptech.glide.Glide.with(this.owner.context).load(item.imageUrl).apply(options).into(this.icon);
		}
		else
		{
			// Local icons use the entry's drawable id, tinted with the same accent color and set
			// directly.
			Drawable placeholder = ResourcesCompat.getDrawable(this.icon.getResources(), item.iconRes, null);
			DrawableCompat.setTint(placeholder, this.icon.getResources().getColor(R.color.accent));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				DrawableCompat.setTint(placeholder, this.icon.getResources().getColor(R.color.accent));
			else
				placeholder.mutate().setColorFilter(this.icon.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
			this.icon.setImageDrawable(placeholder);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (listener != null)
		{
			// The tag is passed only when non-empty, otherwise null. titleRes goes along in both
			// cases and is 0 for entries built from a title.
			if ((this.item.tag != null) && (!this.item.tag.isEmpty()))
				listener.handleTabClick(this.item.titleRes, this.item.tag);
			else
				listener.handleTabClick(this.item.titleRes, null);
		}
	}

	public void setListener(CardHomeFragment listener)
	{
		this.listener = listener;
	}

	private TextView        badge;
	private HomeMenuEntry   item;
	private CardHomeFragment listener;
	private ImageView       icon;
	private TextView        label;
	final HomeMenuAdapter   owner;
}
