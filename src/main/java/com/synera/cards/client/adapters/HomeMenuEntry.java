/*
 * Holds one home menu row in one of two forms. One form has a string id, a drawable id and a badge
 * count. The other has a title, tag and image URL, with the badge set to zero. The adapter
 * argument is not stored.
 */
package com.synera.cards.client.adapters;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

class HomeMenuEntry
{

	public HomeMenuEntry(HomeMenuAdapter adapter, int titleRes, int iconRes, int sortOrder, int badge) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.sortOrder = sortOrder;
		this.badgeCount = badge;
	}

	public HomeMenuEntry(HomeMenuAdapter adapter, int sortOrder,String title, String tag, String imgUrl){
		this.sortOrder = sortOrder;
		this.badgeCount = 0;
		this.title = title;
		this.tag = tag;
		this.imageUrl = imgUrl;
	}

	public @StringRes
	int titleRes;
	public @DrawableRes
	int iconRes;
	public int sortOrder;
	public int badgeCount;
	public String title;
	public String tag;
	public String imageUrl;
}
