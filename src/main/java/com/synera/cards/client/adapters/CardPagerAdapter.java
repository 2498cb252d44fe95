/*
 * Supplies the pages of a card screen's view pager. getItem asks the hosting activity which tab id
 * sits at a page index, then builds the matching fragment with the card id in its arguments. The
 * page count is held separately and stays zero until setCount is called, so the pager shows no
 * pages before then. Tab ids with no case, such as 7, get the information fragment.
 */
package com.synera.cards.client.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.fragments.CardFeedFragment;
import com.synera.cards.client.fragments.CardHomeFragment;
import com.synera.cards.client.fragments.CardPointFragment;
import com.synera.cards.client.fragments.CommentFragment;
import com.synera.cards.client.fragments.CouponFragment;
import com.synera.cards.client.fragments.CreditsFragment;
import com.synera.cards.client.fragments.FeedFragment;
import com.synera.cards.client.fragments.InformationFragment;
import com.synera.cards.client.fragments.OrderListFragment;

public class CardPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * getItem reads this to turn a page index into a tab id. Only the three-argument constructor
	 * sets it, so the one-argument form leaves it null.
	 */
	CardHomeActivity activity;
	String           cardId;
	/**
	 * Page count reported to the pager; zero by default.
	 */
	int              count;

	public CardPagerAdapter(FragmentManager fm, CardHomeActivity activity, String cardId)
	{
		super(fm);
		this.count = 0;
		this.activity = null;
		this.cardId = null;

		this.activity = activity;
		this.cardId = cardId;
	}

	public CardPagerAdapter(FragmentManager fm)
	{
		super(fm);
		this.count = 0;
		this.activity = null;
		this.cardId = null;
	}

	/**
	 * The pager may request any index below this value, so the activity must have a tab id for
	 * each of them.
	 */
	public void setCount(int count)
	{
		this.count = count;
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Fragment getItem(int index)
	{

		String cardId = this.cardId;
		Bundle bundle;
		// Built first as the fallback for unmatched tab ids; id 9 builds the same fragment with
		// the same arguments.
		Fragment fragment = new InformationFragment();
		bundle = new Bundle();
		bundle.putString("arg_cardid", cardId);
		bundle.putBoolean("arg_isowner", true);
		fragment.setArguments(bundle);
		int tabId = this.activity.getTabIdAt(index);
		// Bundle keys differ by fragment: arg_cardid for home, information and order list, card_id
		// for most others, and cardid for credits. For example, if getTabIdAt(2) returns 4, page 2
		// becomes a CardPointFragment under card_id.
		switch (tabId)
		{
			default:
				break;

			case 0:
				fragment = new CardHomeFragment();
				bundle = new Bundle();
				bundle.putString("arg_cardid", cardId);
				bundle.putBoolean("arg_isowner", true);
				fragment.setArguments(bundle);
				break;

			case 1:
				fragment = new CardFeedFragment();
				bundle = new Bundle();
				bundle.putString("card_id", cardId);
				fragment.setArguments(bundle);
				break;

			case 2:
				fragment = new CommentFragment();
				bundle = new Bundle();
				bundle.putString("card_id", cardId);
				fragment.setArguments(bundle);
				break;

			case 3:
				fragment = new CouponFragment();
				bundle = new Bundle();
				bundle.putString("card_id", cardId);
				fragment.setArguments(bundle);
				break;

			case 4:
				fragment = new CardPointFragment();
				bundle = new Bundle();
				bundle.putString("card_id", cardId);
				fragment.setArguments(bundle);
				break;

			case 5:
				fragment = new CreditsFragment();
				bundle = new Bundle();
				bundle.putString("cardid", cardId);
				fragment.setArguments(bundle);
				break;

			case 8:
				fragment = new FeedFragment();
				bundle = new Bundle();
				bundle.putString("card_id", cardId);
				fragment.setArguments(bundle);
				break;

			case 9:
				fragment = new InformationFragment();
				bundle = new Bundle();
				bundle.putString("arg_cardid", cardId);
				bundle.putBoolean("arg_isowner", true);
				fragment.setArguments(bundle);
				break;

			case 6:
				fragment = new OrderListFragment();
				bundle = new Bundle();
				bundle.putString("arg_cardid", cardId);
				fragment.setArguments(bundle);
				break;
		}
		return fragment;
	}

}
