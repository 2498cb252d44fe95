/*
 * Caches the title and subtitle views of a spinner header row.
 */
package com.synera.cards.client.adapters;

import android.widget.TextView;

class SpinnerHeaderHolder
{
	TextView subtitle;
	TextView title;

	SpinnerHeaderHolder(CategorySpinnerAdapter adapter)
	{
	}
}
