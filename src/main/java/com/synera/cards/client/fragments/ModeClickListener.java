/*
 * Opens the card's online image when the fragment's cardId starts with "OL", and otherwise its
 * full photo view. cardId must be non-null.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class ModeClickListener implements View.OnClickListener
{

	final CardFeedFragment fragment;

	ModeClickListener(CardFeedFragment c)
	{
		fragment = c;
	}

	@Override
	public void onClick(View v)
	{
		if (fragment.cardId.startsWith("OL"))
		{
			fragment.openOnlineCardImage();
		}
		else
		{
			fragment.openPhotoFull();
		}
	}

}
