/*
 * Shows news entries from CardProvider.newsUri as rows of image cells in a list. The constructor
 * reads each entry into a ResponseData: code 2 for a "full" size and 1 otherwise, first the image
 * path, second the card name, third the link, fourth the card id. It then packs the entries into
 * rows whose code sum does not exceed the columns resource. Rows that reach exactly columns go to
 * fullRows and the rest stay in rows. getCount and getView list fullRows first, then the partial
 * rows. Each cell carries its ResponseData as a tag for NewsClickListener.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.ResponseData;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
    Context context;
    int itemWidth, columns;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ArrayList<ArrayList<ResponseData>> rows, fullRows;
    ResponseData[] items;

    public NewsAdapter(Context context, ResponseData[] items) {
        this.context = context;
        itemWidth = (int) (156 * context.getResources().getDisplayMetrics().density);
        columns = context.getResources().getInteger(R.integer.news_column);
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One column unit is the screen width divided by columns. Code-2 cells get two units of
        // width and one of height.
        itemWidth = (int)(context.getResources().getDisplayMetrics().widthPixels/(float)columns);
        imageLoader = ImageLoader.getInstance(context);

        // The entries come from this query. The constructor's items argument is replaced by the
        // result below.
        Cursor cursor = this.context.getContentResolver().query(CardProvider.newsUri, new String[]{"size", "link", "card_name", "card_id","img_path"}, null, null, null);
        if (cursor != null) {
            this.items = new ResponseData[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                this.items[i] = new ResponseData();
                // Only the exact value "full" counts as double width. Any other size counts as one
                // column.
                if (cursor.getString(cursor.getColumnIndex("size")).contentEquals("full")) {
                    this.items[i].code = 2;
                }else{
                    this.items[i].code = 1;
                }
                this.items[i].third = cursor.getString(cursor.getColumnIndex("link"));
                this.items[i].second = cursor.getString(cursor.getColumnIndex("card_name"));
                this.items[i].first = cursor.getString(cursor.getColumnIndex("img_path"));
                this.items[i].fourth = cursor.getString(cursor.getColumnIndex("card_id"));
                i++;
            }
            cursor.close();
        }
        items = this.items;

        // Pack cells into rows spanning at most `columns`; rows that become exactly full move to fullRows
        rows = new ArrayList<>();
        fullRows = new ArrayList<>();
        boolean add;
        for (int i = 0; i < items.length; i++) {
            add = false;
            if (rows.size() < 1) {
                ArrayList<ResponseData> item = new ArrayList<>();
                rows.add(item);
            }
            // Shallow copy: adding an entry through refeches.get(index) changes the same inner
            // list that rows holds. Only removals and new rows differ between the two lists.
            ArrayList<ArrayList<ResponseData>> refeches = new ArrayList<>(rows);
            for (int index = 0; index < rows.size(); index++) {
                ArrayList<ResponseData> item = rows.get(index);
                // First fit: the entry goes into the first open row that still has room for its
                // code.
                if (sumSpan(item)+items[i].code > columns) {
                    continue;
                }
                refeches.get(index).add(items[i]);
                sumSpan(refeches.get(index));
                // Example with columns 3 and codes 2, 2, 1. The first 2 opens row A. The second 2
                // does not fit A and opens row B. The 1 fills A to 3, so A moves to fullRows and B
                // stays partial.
                if (sumSpan(refeches.get(index)) == columns) {
                    fullRows.add(rows.get(index));
                    refeches.remove(rows.get(index));
                }
                add = true;
                break;
            }
            if (!add) {
                ArrayList<ResponseData> item = new ArrayList<>();
                item.add(items[i]);
                // A new single-entry row stays open only while its span is below columns.
                // Otherwise it is full right away.
                if (items[i].code < columns) {
                    refeches.add(item);
                }else{
                    fullRows.add(item);
                }
            }
            rows = new ArrayList<>(refeches);


        }

    }

    /**
     * Returns the total span of a row, where a full-size entry counts 2 and any other entry 1.
     */
    public static int sumSpan(ArrayList<ResponseData> row){
        int sum = 0;
        for(ResponseData cover :row){
            sum += cover.code;
        }
        return sum;
    }

    @Override
    public int getCount() {
        // Positions 0 to fullRows.size()-1 are full rows. The partial rows follow.
        return fullRows.size() +  rows.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            layout = (LinearLayout) inflater.inflate(R.layout.item_news_row, parent, false);
        } else {
            layout = (LinearLayout) convertView;
            // A recycled row is cleared first so that cells from its previous position are not
            // kept.
            layout.removeAllViews();
        }
        ArrayList<ResponseData> row;
        if(position < fullRows.size()){
            row = fullRows.get(position);
        }else{
            row = rows.get(position -fullRows.size());
        }
        for (int index = 0; index < row.size(); index++) {
            LinearLayout cell;
            ResponseData cover = row.get(index);
            ImageView background;
            TextView title;
            LinearLayout.LayoutParams params;
            // Both branches inflate the same layout and differ only in the image width.
            if (cover.code == 2) {
                params = new LinearLayout.LayoutParams(itemWidth * 2, itemWidth);
                cell = (LinearLayout) inflater.inflate(R.layout.item_news_full, parent, false);
                title = cell.findViewById(R.id.news_title);
                background = cell.findViewById(R.id.news_element);
                background.setLayoutParams(params);
            } else {
                params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                cell = (LinearLayout) inflater.inflate(R.layout.item_news_full, parent, false);
                background = cell.findViewById(R.id.news_element);
                title = cell.findViewById(R.id.news_title);
                background.setLayoutParams(params);
            }
            title.setText(cover.second);
            // The image URL is baseUrl followed by the entry's image path.
            imageLoader.loadImage(ServerUrls.baseUrl + cover.first,background,context.getResources().getDrawable(R.drawable.card_thumbnail_loading),0,0);
            // The tag gives NewsClickListener the entry behind the tapped cell.
            cell.setTag(cover);
            cell.setOnClickListener(new NewsClickListener(this));
            layout.addView(cell);


        }

        return layout;
    }


}
