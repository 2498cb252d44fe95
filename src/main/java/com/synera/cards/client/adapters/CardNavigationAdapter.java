/*
 * Feeds a navigation spinner with three fixed rows (all, online and hidden cards) followed by one
 * row per category that has cards. The constructor and reloadCursors both query CardProvider. They
 * keep one open category cursor for row labels and ids, and count the all, online and hidden cards
 * through short-lived cursors that are closed at once. getView draws the collapsed spinner with
 * just the row label. getDropDownView adds counts, an optional header title on the first row and a
 * highlight for selectedIndex. getCategoryId turns a row position into the key a caller filters
 * by: all, online, hide or the category's cat_id.
 */
package com.synera.cards.client.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

public class CardNavigationAdapter extends BaseAdapter {
    Context context;
    /**
     * Open category cursor shared by every row method; rows from index 3 read cursor position i -
     * 3, and only reloadCursors closes and replaces it.
     */
    Cursor cursor;
    private final LayoutInflater inflater;
    private String headerTitle;
    private int selectedIndex = 0;
    /**
     * Totals shown in brackets after the three fixed drop-down labels, filled by the constructor
     * and refreshed by reloadCursors; a zero total shows no brackets.
     */
    public int allCount = 0;
    public int onlineCount = 0;
    public int hiddenCount = 0;

    public CardNavigationAdapter(Context context, String headerTitle) {

        this.context = context;
        this.headerTitle = headerTitle;
        ContentResolver mContentResolver = this.context.getContentResolver();
        cursor = queryCategories();

        // Counts cards that are not hidden: an mhide of 1 counts whatever hide is, while an mhide
        // of 0 falls back to hide being 0. Only the row count is used, so card_id is the only
        // column fetched.
        Cursor allCountCursor = mContentResolver.query(CardProvider.cardsUri,
                new String[]{"card_id"},
                "(hide = 0 and mhide=0) or mhide=1",
                null,null);
        allCount = allCountCursor.getCount();
        allCountCursor.close();

        // Same visibility rule as the all-cards count, narrowed to card ids that begin with OL.
        Cursor onlineCountCursor = mContentResolver.query(CardProvider.cardsUri,
                new String[]{"card_id"},
                "card_id like 'OL%' and ((hide = 0 and mhide =0) or mhide=1)",
                null,null);
        onlineCount = onlineCountCursor.getCount();
        onlineCountCursor.close();

        // Mirror of the visibility rule: an mhide of 2 counts whatever hide is, and an mhide of 0
        // counts when hide is 1.
        Cursor hiddenCountCursor = mContentResolver.query(CardProvider.cardsUri,
                new String[]{"card_id"},
                "(hide = 1 and mhide = 0) or mhide=2",
                null,null);
        hiddenCount = hiddenCountCursor.getCount();
        hiddenCountCursor.close();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns only categories with numcard above zero, sorted by the name column. When the device
     * language's ISO 639-2 code is tha, the first column is name_th instead of name, so column 0
     * holds the label to show in both branches.
     */
    private Cursor queryCategories() {

        ContentResolver mContentResolver = this.context.getContentResolver();

            String deviceLang = this.context.getResources().getConfiguration().locale.getISO3Language();
            if (deviceLang.contentEquals("tha")) {
                return mContentResolver.query(CardProvider.categoriesUri,
                        new String[]{"name_th", "numcard", "cat_id"},
                        "numcard > 0",
                        null,
                        "name");
            } else {
                return mContentResolver.query(CardProvider.categoriesUri,
                        new String[]{"name", "numcard", "cat_id"},
                        "numcard > 0",
                        null,
                        "name");
            }

    }

    /**
     * Requeries the categories and the three counts, then asks the views to redraw. It does
     * nothing while the cursor is null, so a null first query is never retried here.
     */
    public void reloadCursors() {
        if (cursor != null) {
            cursor.close();
            ContentResolver mContentResolver = this.context.getContentResolver();

            cursor = queryCategories();

            Cursor allCountCursor = mContentResolver.query(CardProvider.cardsUri,
                    new String[]{"card_id"},
                    "(hide = 0 and mhide=0) or mhide=1",
                    null,null);
            allCount = allCountCursor.getCount();
            allCountCursor.close();

            Cursor onlineCountCursor = mContentResolver.query(CardProvider.cardsUri,
                    new String[]{"card_id"},
                    "card_id like 'OL%' and ((hide = 0 and mhide =0) or mhide=1)",
                    null,null);
            onlineCount = onlineCountCursor.getCount();
            onlineCountCursor.close();

            Cursor hiddenCountCursor = mContentResolver.query(CardProvider.cardsUri,
                    new String[]{"card_id"},
                    "(hide = 1 and mhide = 0) or mhide=2",
                    null,null);
            hiddenCount = hiddenCountCursor.getCount();
            hiddenCountCursor.close();

            notifyDataSetChanged();
        }
    }

    /**
     * Three fixed rows precede the categories: with 5 categories this returns 8, and row 4 maps to
     * cursor position 1.
     */
    @Override
    public int getCount() {
        if (cursor == null) {
            return 3;
        }
        return 3 + cursor.getCount();
    }

    @Override
    public Object getItem(int i) {
        if(i == 0){
            return context.getResources().getString(R.string.all_cards);
        }
        if(i == 1){//start 1 because position 0 for mycard.
            return context.getString(R.string.card_online_cat);
        }
        if(i == 2){
            return context.getString(R.string.hidden_cards);
        }
        cursor.moveToPosition(i - 3);
        return cursor.getString(0);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Collapsed spinner view showing only the chosen row's label, without counts; a recycled view
     * brings its SpinnerViewHolder in its tag, so findViewById runs once per inflation.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SpinnerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_header, viewGroup, false);

            holder = new SpinnerViewHolder(this);

            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);

            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        if (i == 0) {
            holder.subtitleView.setText(R.string.all_cards);
        } else if (i == 1) {
            holder.subtitleView.setText(context.getString(R.string.card_online_cat));
        } else if (i == 2) {
            holder.subtitleView.setText(context.getString(R.string.hidden_cards));
        } else {
            cursor.moveToPosition(i - 3);
            String name = cursor.getString(0);
            // Upper-cases the first character, so a category label must hold at least one
            // character.
            name = name.substring(0,1).toUpperCase() + name.substring(1);
            holder.subtitleView.setText(name);
        }

        return convertView;
    }

    /**
     * Every branch sets the header visibility, and the code after the branches sets colour and
     * marker, because a recycled row keeps whatever another row last gave it.
     */
    @Override
    public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {
        DropdownViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_navigation_item_layout, viewGroup, false);

            holder = new DropdownViewHolder(this);

            holder.userHeaderView = (TextView) convertView.findViewById(R.id.userheader);
            holder.titleView = (TextView) convertView.findViewById(R.id.list_navigation_item_title);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.list_navigation_selected);

            convertView.setTag(holder);
        }else {
            holder = (DropdownViewHolder) convertView.getTag();
        }

        if(i == 0) {
            if (allCount == 0) {
                holder.titleView.setText(R.string.all_cards);
            } else {
                // A nonzero count is appended in brackets: with allCount 12 the row reads the
                // all-cards label followed by " (12)".
                holder.titleView.setText(context.getResources().getString(R.string.all_cards) + " (" + allCount + ")");
            }

            // The header title appears only above the first row, and only when it is non-empty.
            if (this.headerTitle != null && this.headerTitle.length() > 0) {
                holder.userHeaderView.setVisibility(View.VISIBLE);
                holder.userHeaderView.setText(this.headerTitle);
            }else{
                holder.userHeaderView.setVisibility(View.GONE);
            }
        }else if(i == 1){//online
            if (onlineCount == 0) {
                holder.titleView.setText(context.getString(R.string.card_online_cat));
            } else {
                holder.titleView.setText(context.getString(R.string.card_online_cat) + " (" + onlineCount + ")");
            }
            holder.userHeaderView.setVisibility(View.GONE);
        }else if(i == 2){//hidden card
            if (hiddenCount == 0) {
                holder.titleView.setText(context.getString(R.string.hidden_cards));
            } else {
                holder.titleView.setText(context.getString(R.string.hidden_cards) + " (" + hiddenCount + ")");
            }
            holder.userHeaderView.setVisibility(View.GONE);

        }else{
            holder.userHeaderView.setVisibility(View.GONE);
            cursor.moveToPosition(i - 3);
            int countCard = cursor.getInt(cursor.getColumnIndex("numcard"));
            String name = cursor.getString(0);
            if (countCard == 0) {
                holder.titleView.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
            } else {
                holder.titleView.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1) + " (" + countCard + ")");
            }
        }

        // The selected row is drawn in opaque orange with its marker visible; other rows go back
        // to black with the marker invisible, which still keeps its space.
        if (i == selectedIndex) {
            holder.titleView.setTextColor(Color.argb(255, 244, 100, 37));
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(Color.BLACK);
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Stores the row to highlight without redrawing; the highlight appears the next time drop-down
     * rows are bound.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Fixed rows give fixed keys; category rows move the shared cursor and give their cat_id.
     */
    public String getCategoryId(int position) {
        if(position == 0){
            return "all";
        }
        if (position == 1) {
            return "online";
        }
        if (position == 2) {
            return "hide";
        }
        cursor.moveToPosition(position - 3);
        return cursor.getString(cursor.getColumnIndex("cat_id"));
    }
}
