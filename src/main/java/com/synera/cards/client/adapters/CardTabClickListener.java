package com.synera.cards.client.adapters;

import android.content.Intent;
import android.view.View;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.models.SearchSettings;

/**
 * The clicked view's tag must hold a SearchSettings. The card is saved as subscribed before the card
 * screen opens.
 */
class CardTabClickListener implements View.OnClickListener
{

	@Override
	public void onClick(View view) {
		SearchSettings settings= (SearchSettings) view.getTag();
		owner.saveCard(settings);
		Intent intent=new Intent(owner.context, CardHomeActivity.class);
		intent.putExtra("card_id",settings.cardId);
		// Tab id 9 maps to the owner's InformationFragment in CardPagerAdapter.
		intent.putExtra("tab_id", 9);
		intent.putExtra(CardHomeActivity.onlineStatusKey, settings.status);
		owner.context.startActivity(intent);
	}

	final OnlineCardsAdapter owner;

	CardTabClickListener(OnlineCardsAdapter owner){
		this.owner=owner;
	}
}
