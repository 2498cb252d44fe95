/*
 * Orders home menu entries by ascending sortOrder, returning -1, 0 or 1, with equal orders giving
 * 0.
 */
package com.synera.cards.client.adapters;

import java.util.Comparator;

class MenuItemComparator implements Comparator
{

	MenuItemComparator(HomeMenuAdapter adapter)
	{
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		HomeMenuEntry x = (HomeMenuEntry) o1;
		HomeMenuEntry y = (HomeMenuEntry) o2;
		return x.sortOrder >= y.sortOrder ? ((x.sortOrder <= y.sortOrder) ? 0 : 1) : -1;
	}
}
