/*
 * On click, stores the clicked view on the owning adapter and starts a subscription confirmation
 * for the SearchSettings in the view's tag, keeping the new PaymentProcess on the adapter.
 */
package com.synera.cards.client.adapters;

import android.view.View;

import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.utils.PaymentProcess;

class PaymentClickListener  implements View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		owner.headerView=v;
		SearchSettings settings= (SearchSettings) v.getTag();
		owner.paymentProcess=new PaymentProcess(owner.context,settings,owner.callback);
		owner.paymentProcess.confirmSubscribe();
	}

	final OnlineCardsAdapter owner;

	PaymentClickListener(OnlineCardsAdapter owner){
		this.owner=owner;
	}
}
