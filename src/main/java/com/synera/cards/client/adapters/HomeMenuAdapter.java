/*
 * Builds the menu of a card's home screen from the JSON array in the card's menu_config column and
 * shows each entry in a MenuItemViewHolder row. The constructor does all the work once. It reads
 * the config through the ContentResolver, maps each entry's icon keyword to a title and drawable,
 * checks per-card feature columns for some keywords, and adds unread counts for feed and helpdesk
 * entries. Then it sorts the list. Binding only hands each row its entry and the fragment as click
 * listener.
 */
package com.synera.cards.client.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.fragments.CardHomeFragment;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMenuAdapter extends RecyclerView.Adapter {

    private ContentResolver resolver;
    private LayoutInflater inflater;
    private CardHomeFragment callback;

    Context context;

    /**
     * The parsed menu_config. It stays null when the column is empty, missing or not valid JSON,
     * and the menu is then left empty.
     */
    JSONArray menuConfig;
    private List items;
    private String cardId;

    /**
     * Drawables indexed in step with titleIds: 0 point, 1 coupon, 2 credit, 3 feed, 4 order, 5
     * helpdesk, 6 note, 7 info, 8 web, and 9 to 14 the social links. Both arrays must keep the
     * same order and length.
     */
    int[] icons = new int[]{
            R.drawable.ic_point_color,
            R.drawable.ic_coupon_color,
            R.drawable.ic_credit_color,
            R.drawable.ic_feed_color,
            R.drawable.ic_order_color,
            R.drawable.ic_helpdesk_color,
            R.drawable.ic_note,
            R.drawable.ic_info_color,
            R.drawable.ic_icon_web,
            R.drawable.ic_facebook,
            R.drawable.ic_line,
            R.drawable.ic_instagram,
            R.drawable.ic_twitter,
            R.drawable.ic_wechat,
            R.drawable.ic_youtube,
    };

    private int[] titleIds = new int[] {
            R.string.tab_point,
            R.string.tab_coupons,
            R.string.tab_credit,
            R.string.tab_feed,
            R.string.tab_order,
            R.string.tab_helpdesk,
            R.string.tab_notes,
            R.string.tab_info,
            R.string.tab_web,
            R.string.tab_facebook,
            R.string.tab_line,
            R.string.tab_instragram,
            R.string.tab_twitter,
            R.string.tab_wechat,
            R.string.tab_youtube
    };


    public HomeMenuAdapter(String cardId, Context context, CardHomeFragment fragment) {

        this.cardId = cardId;
        this.resolver = context.getContentResolver();
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        Cursor cur;

        String menuConfig;
        // menu config
        cur = resolver.query(CardProvider.cardsUri,
                new String[]{"menu_config"}, "card_id LIKE ?",
                new String[]{cardId}, "card_id asc limit 1");
        if (cur != null) {

            if (cur.moveToNext()) {
                menuConfig = cur.getString(0);

                if (menuConfig != null && !menuConfig.isEmpty()) {
                    try {
                        // A parse failure is only printed. It leaves this.menuConfig null, so no
                        // entries are built.
                        this.menuConfig = new JSONArray(menuConfig);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            cur.close();
        }

        this.items = new ArrayList();
        if (this.menuConfig != null) {
            final int size = this.menuConfig.length();
            for (int x = 0; x < size; x++) {
                try {
                    // Each entry needs the string fields name, icon and uri, while icon_img is
                    // optional. A missing field throws JSONException, which skips only that entry
                    // while the loop goes on.
                    JSONObject item = this.menuConfig.getJSONObject(x);
                    String name = item.getString("name");
                    String icon = item.getString("icon");
                    String uri = item.getString("uri");
                    String icon_img = null;
                    if (item.has("icon_img")) {
                        icon_img = item.getString("icon_img");
                    }

                    // 'null' text value
                    if (uri.contentEquals("null"))
                        uri = null;

                    // Picks the entry by its icon keyword and passes x, its index in the config
                    // array. A gated keyword whose check fails falls through: icon "point" on a
                    // card without has_point matches no later branch and ends in the final else as
                    // a web entry.
                    HomeMenuEntry menuItem = null;
                    if (icon.contentEquals("point") && this.hasFeature("has_point")) {
                        menuItem = new HomeMenuEntry(this, titleIds[0], icons[0], x, 0);
                    } else if (icon.contentEquals("coupon") && this.hasFeature("has_coupon")) {
                        menuItem = new HomeMenuEntry(this, titleIds[1], icons[1], x, 0);
                    } else if (icon.contentEquals("credits") && this.hasFeature("has_credits")) {
                        menuItem = new HomeMenuEntry(this, titleIds[2], icons[2], x, 0);
                    } else if (icon.contentEquals("update")) {
                        // unread feeds count
                        int c = 0;
                        // The unread_app_feeds value becomes the entry's count. The count stays 0
                        // when there is no cursor or no row.
                        Cursor cursor = resolver.query(CardProvider.cardsUri,
                                new String[] { "unread_app_feeds" }, "card_id LIKE ?",
                                new String[] { cardId }, "card_id asc limit 1");
                        if (cursor != null && cursor.moveToNext()) {
                            c = cursor.getInt(0);
                        }
                        if (cursor != null)
                            cursor.close();
                        menuItem = new HomeMenuEntry(this, titleIds[3], icons[3], x, c);
                    } else if (icon.contentEquals("shop") && this.hasFeature("has_shop")) {
                        menuItem = new HomeMenuEntry(this, titleIds[4], icons[4], x, 0);
                    } else if (icon.contentEquals("helpdesk") && this.hasHelpdesk()) {
                        // get unread helpdesk for OL only
                        int c = 0;
                        Cursor cursor = resolver.query(CardProvider.cardsUri,
                                new String[] { "unread_app_helpdesk" }, "card_id LIKE ?",
                                new String[] { cardId }, "card_id asc limit 1");
                        if (cursor != null && cursor.moveToNext()) {
                            c = cursor.getInt(0);
                        }
                        if (cursor != null)
                            cursor.close();
                        menuItem = new HomeMenuEntry(this, titleIds[5], icons[5], x, c);
                    } else if (icon.contentEquals("info") && cardId.startsWith("OL")) {
                        menuItem = new HomeMenuEntry(this, titleIds[7], icons[7], x, 0);
                    } else if (icon.contentEquals("website")) {
                        menuItem = new HomeMenuEntry(this, titleIds[8], icons[8], x, 0);
                    } else if (icon.contentEquals("facebook")) {
                        menuItem = new HomeMenuEntry(this, titleIds[9], icons[9], x, 0);
                    } else if (icon.contentEquals("line")) {
                        menuItem = new HomeMenuEntry(this, titleIds[10], icons[10], x, 0);
                    } else if (icon.contentEquals("instagram")) {
                        menuItem = new HomeMenuEntry(this, titleIds[11], icons[11], x, 0);
                    } else if (icon.contentEquals("twitter")) {
                        menuItem = new HomeMenuEntry(this, titleIds[12], icons[12], x, 0);
                    } else if (icon.contentEquals("wechat")) {
                        menuItem = new HomeMenuEntry(this, titleIds[13], icons[13], x, 0);
                    } else if (icon.contentEquals("youtube")) {
                        menuItem = new HomeMenuEntry(this, titleIds[14], icons[14], x, 0);
                    } else if (icon.contentEquals("custom")) {
                        // Built from the config's own name, uri and optional icon_img instead of
                        // the fixed arrays.
                        menuItem = new HomeMenuEntry(this, x, name, uri, icon_img);
                    } else {
                        // Any unknown keyword also becomes a web entry.
                        menuItem = new HomeMenuEntry(this, titleIds[8], icons[8], x, 0);
                    }

                    // A non-empty uri becomes the entry's tag, and a non-empty name replaces its
                    // title, so config text wins over the built-in string for every entry type.
                    if (uri != null && !uri.isEmpty())
                        menuItem.tag = uri;

                    if (name != null && !name.isEmpty())
                        menuItem.title = name;

                    this.items.add(menuItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Card ids not starting with "OL" get one extra notes entry. It is built with the
            // fixed value 6 where config entries pass x, and it is added only when menu_config
            // parsed.
            if (!cardId.startsWith("OL")) {
                HomeMenuEntry item = new HomeMenuEntry(this, titleIds[6], icons[6], 6, 0);
                this.items.add(item);
            }
            // Sorting runs after every entry, including the notes entry, is in the list.
            // MenuItemComparator decides the order.
            Collections.sort(this.items, new MenuItemComparator(this));

            this.notifyDataSetChanged();
        }

        this.callback = fragment;
    }

    /**
     * Reads the named integer column of the card's row and reports true only when it equals 1. For
     * ids not starting with "OL" it returns false without querying. The column name comes straight
     * from the caller.
     */
    protected boolean hasFeature(String feature) {

        boolean has = false;
        if(cardId.startsWith("OL")) {
            int result = 0;
            Cursor cur = resolver.query(CardProvider.cardsUri,
                    new String[] {feature}, "card_id LIKE ?",
                    new String[]{cardId}, "card_id asc limit 1");

            if (cur.moveToNext()) {
                result = cur.getInt(0);
            }
            cur.close();

            if (result == 1)
                has = true;
        }

        return has;
    }

    @Override
    public int getItemCount() {
        // items is set in the constructor, so this is the entry count: 0 when menu_config was
        // absent or invalid.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // onCreateViewHolder always builds a MenuItemViewHolder, so this cast holds for every row.
        MenuItemViewHolder vh = (MenuItemViewHolder) holder;
        HomeMenuEntry menu = (HomeMenuEntry) this.items.get(i);
        vh.bind(menu);
        vh.setListener(this.callback);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_home_menu, viewGroup, false);
        return new MenuItemViewHolder(this, view);
    }

    /**
     * Works like hasFeature for the has_helpdesk column. It returns false on a null cursor, a
     * missing row, or an id not starting with "OL".
     */
    protected boolean hasHelpdesk() {
        boolean has = false;

        if(this.cardId.startsWith("OL")) {
            Cursor cur = this.resolver.query(CardProvider.cardsUri,
                    new String[] { "has_helpdesk" }, "card_id LIKE ?",
                    new String[] { this.cardId}, "card_id asc limit 1");

            if (cur != null) {
                if (cur.moveToNext()) {
                    if(cur.getInt(0) == 1)
                        has = true;
                }
                cur.close();
            }
        }

        return has;
    }
}
