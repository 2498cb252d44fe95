/*
 * Feeds a spinner with categories that the constructor reads once from the card provider, ordered
 * by name. When showAllItem is set, position 0 is an extra "all cards" row and each later position
 * p reads cursor row p - 1. The closed and drop-down views then use custom layouts. Otherwise both
 * views come from createItemView with the platform's simple spinner layouts. All methods share one
 * cursor and move it before each read.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

public class CategorySpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
	public CategorySpinnerAdapter(Context context, boolean showAllItem)
	{
		this.context = context;
		cursor = this.context.getContentResolver().query(
		             CardProvider.categoriesUri, new String[] {
		                 "name", "numcard", "cat_id", "name_th"
		             }, null, null, "name");
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showAllItem = showAllItem;
	}

	/**
	 * Returns the cursor row index, without the "all cards" offset. catId must parse as an
	 * integer. Returns -1 when there are no rows or the id is not found.
	 */
	public int findPosition(String catId)
	{
		if (!cursor.moveToFirst())
			return -1;
		// Counts the rows walked. After a full pass with no match it equals the row count, for
		// example 3 for three rows, and the final check turns that into -1.
		int i = 0;
		do
		{
			if (cursor.getInt(cursor.getColumnIndex("cat_id")) == Integer.valueOf(catId))
				return i;
			i++;
		}
		while (cursor.moveToNext());

		// Falls back to -1 when the category is not found
		return i >= cursor.getCount() ? -1 : i;
	}

	@Override
	public int getCount()
	{
		// With the extra row, 3 categories give 4 positions, and a null cursor still gives 1 for
		// the "all cards" row.
		if (showAllItem)
		{
			if (cursor != null)
				return 1 + cursor.getCount();
			else
				return 1;
		}

		if (cursor != null)
			return cursor.getCount();
		else
			return 0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (showAllItem)
		{
			DetailHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_navigation_item_layout,
				                               parent, false);
				holder = new DetailHolder(this);
				holder.headerView = (TextView) convertView.findViewById(R.id.userheader);
				holder.titleView = (TextView) convertView.findViewById(R.id.list_navigation_item_title);
				holder.selectedView = (ImageView) convertView.findViewById(R.id.list_navigation_selected);
				convertView.setTag(holder);
			}
			else
			{
				holder = (DetailHolder) convertView.getTag();
			}

			if (showAllItem)
			{
				// Position 0 is the "all cards" label. Later rows shift down by one, so position 3
				// reads cursor row 2.
				if (position == 0)
				{
					String name = context.getString(R.string.all_cards);
					holder.titleView.setText(name);
				}
				else
				{
					cursor.moveToPosition(position - 1);
					String name = cursor.getString(0);
					// Upper-cases only the first character, so names must be non-empty for
					// charAt(0) to succeed.
					holder.titleView.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));

				}
			}
			else
			{
				cursor.moveToPosition(position);
				String name = cursor.getString(0);
				holder.titleView.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
			}

			// The header and selection marker in the shared row layout are hidden for this list.
			holder.headerView.setVisibility(View.GONE);
			holder.selectedView.setVisibility(View.INVISIBLE);
			return convertView;
		}
		else
			return createItemView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Treats position as a raw cursor row, without the "all cards" offset that the views apply.
	 */
	@Override
	public Object getItem(int position)
	{
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex("name"));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The closed spinner shows the add-action string as its title and the chosen category, or
		// "all cards", as its subtitle.
		if (showAllItem)
		{
			SpinnerHeaderHolder holder;
			if ((convertView == null))
			{
				convertView = inflater.inflate(R.layout.spinner_header, parent, false);
				holder = new SpinnerHeaderHolder(this);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				convertView.setTag(holder);
			}
			else
				holder = (SpinnerHeaderHolder) convertView.getTag();
			if (showAllItem)
			{
				if (position == 0)
				{
					holder.subtitle.setText(context.getString(R.string.all_cards));
				}
				else
				{
					cursor.moveToPosition(position - 1);
					holder.subtitle.setText(Character.toUpperCase(cursor.getString(0).charAt(0)) + cursor.getString(0).substring(1));
				}
			}
			else
			{
				cursor.moveToPosition(position);
				holder.subtitle.setText(Character.toUpperCase(cursor.getString(0).charAt(0)) + cursor.getString(0).substring(1));
			}
			holder.title.setText(context.getString(R.string.action_add));
			return convertView;
		}
		return createItemView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	/**
	 * Like getItem, reads the raw cursor row at position with no offset.
	 */
	public String getCatId(int position)
	{
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex("cat_id"));
	}

	/**
	 * Styling is applied only to freshly inflated views; recycled views keep the styling they
	 * already have.
	 */
	private View createItemView(int position, View convertView, ViewGroup parent, int res)
	{
		cursor.moveToPosition(position);

		TextView view;
		if (convertView == null)
		{
			view = (TextView) inflater.inflate(res, parent, false);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextAppearance(context, android.R.style.TextAppearance_Small);
			view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		}
		else
			view = (TextView) convertView;
		String name;
		// A language string of "TH" selects the name_th column as stored. Any other value shows
		// the name column upper-cased.
		if (context.getResources().getString(R.string.language).contentEquals("TH"))
			name = cursor.getString(cursor.getColumnIndex("name_th"));
		else
			name = cursor.getString(cursor.getColumnIndex("name")).toUpperCase();
		view.setText(name);
		return view;

	}

	/**
	 * Queried once in the constructor and not requeried here, so the list shows the categories
	 * present at construction.
	 */
	Cursor  cursor;
	Context context;
	boolean showAllItem;
	private final LayoutInflater inflater;
}
