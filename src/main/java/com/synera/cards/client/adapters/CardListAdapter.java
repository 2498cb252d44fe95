/*
 * Adapts a content-provider cursor of cards and a per-query list of SearchSettings entries into
 * one RecyclerView list, with cursor rows first and section rows after them. getItemCount works
 * out hasSection and sectionOffset, and the view-type logic, binding and position accessors all
 * route positions with those two fields, so they depend on a count having been taken first.
 * setFilter closes the cursor and queries it again for the chosen filter and search text. putCards
 * and appendCards fill the section list, and binding its last row asks the fragment for the next
 * page. setPinned writes the pin state through the provider and sends an update broadcast.
 */
package com.synera.cards.client.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.fragments.CardlistFragment;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardDbHelper;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.PhotoDecoder;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.CardListView;
import com.synera.cards.megold.R;

import java.util.HashMap;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter implements CardListView {

    /**
     * Starts as "all"; setFilter keeps the previous value when it is passed a null filter.
     */
    private String filter = "all";
    /**
     * Maps a query string to its List<SearchSettings>; only the entry under the current query is
     * ever shown.
     */
    private HashMap sectionLists = new HashMap();
    /**
     * A null or empty query hides the section entirely, whatever sectionLists holds.
     */
    private String query = null;
    /**
     * Handed to each holder at bind time; a null listener leaves the holder's earlier listener in
     * place.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private CardlistFragment fragment;

    // grayscale matrix applied to expired cards
    float[] colorMatrix = {
            0.3f, 0.3f, 0.33f, 0, 0,
            0.3f, 0.3f, 0.33f, 0, 0,
            0.3f, 0.3f, 0.33f, 0, 0,
            0, 0, 0, 1, 0};

    /**
     * Built once from colorMatrix and reused for every expired camera-type card.
     */
    private ColorFilter grayFilter = new ColorMatrixColorFilter(colorMatrix);
    /**
     * Projection shared by the constructor query and queryCards; every getColumnIndex lookup
     * during binding needs its column listed here.
     */
    private final String[] columns = new String[]{"level_id", "img_update", "name", "status", "card_type", "thumb_id",
                                          "unread_feeds", "card_id",
                                          "card_description",
                                          "pin",
                                          "created",
                                          "expire_date",
                                          "nears"};

    /**
     * Replaced by setFilter, which closes the previous cursor before assigning a new one.
     */
    private Cursor cursor;
    private final LayoutInflater inflater;
    private final ContentResolver resolver;
    private final Uri uri;
    private final ImageLoader imageLoader;
    private final String uuid;
    private final String token;
    private final Context context;

    /**
     * Index of the first section row, equal to the cursor count; it stays -1 until getItemCount
     * sees a non-empty section, and hasSection is what guards its use.
     */
    int sectionOffset = -1;
    boolean hasSection = false;
    /**
     * Thumbnail sizes in pixels, converted from dp by the screen density.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int thumbSize;
    private float density;

    public CardListAdapter(Context context) {
        // Item ids are plain positions, as getItemId shows.
        setHasStableIds(true);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resolver = context.getContentResolver();
        uri = CardProvider.cardsUri;
        imageLoader = ImageLoader.getInstance(context);
        uuid = CardRepository.loadOrCreateUuid(context);
        token = CardRepository.getAccountToken(context);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        // With density 2.0 this gives thumbSize 180, thumbWidth 180 and thumbHeight 112 pixels.
        thumbSize = (int) (90 * density);
        thumbWidth = (int) (90 * density);
        thumbHeight = (int) (56 * density);

        // Same selection as the "all" filter with no query, and the same sort order as queryCards,
        // so the first display matches setFilter("all", null).
        cursor = resolver.query(uri,columns, "(flag is null or flag <> 'D') and ((hide = 0 and mhide = 0) or mhide = 1)", null, "nears asc,pin desc,changed desc");
    }

    /**
     * Only used to request further search pages; with no fragment, paging never starts.
     */
    public void setFragment(CardlistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Positions below sectionOffset read the cursor; later ones index the section list. Example: 5
     * cursor rows and 3 section rows, so position 6 reads section index 1. Negative positions
     * return null.
     */
    public String getCardName(int position) {
        if(hasSection) {
            if (position >= sectionOffset) {
                return ((List<SearchSettings>) sectionLists.get(query)).get(position-sectionOffset).name;
            } else if (position >= 0) {
                // The cursor is shared with binding, so each accessor moves it to the position
                // before reading.
                cursor.moveToPosition(position);
                return cursor.getString(cursor.getColumnIndex("name"));
            }
        } else if (position >= 0) {
            cursor.moveToPosition(position);
            return cursor.getString(cursor.getColumnIndex("name"));
        }
        return null;
    }

    /**
     * Only section rows carry a badge status; cursor rows always report 0.
     */
    public int getBadge(int position) {
        if(hasSection && position>=sectionOffset) {
            return ((List<SearchSettings>) sectionLists.get(query)).get(position - sectionOffset).status;
        }
        return 0;
    }

    /**
     * expire_date is compared in seconds, and 0 means the card never expires. Example: expire 1000
     * and now 2000 gives true, while expire equal to now gives false. Section rows are never
     * expired.
     */
    public boolean isExpired(int position) {
        if(hasSection) {
            if(position >= sectionOffset) {
                return false;
            } else if(position >= 0) {
                cursor.moveToPosition(position);
                long expire = cursor.getLong(cursor.getColumnIndex("expire_date"));
                long now = System.currentTimeMillis() / 1000;
                return expire == 0 || expire >= now ? false : true;
            }
        } else if(position >= 0) {
            cursor.moveToPosition(position);
            long expire = cursor.getLong(cursor.getColumnIndex("expire_date"));
            long now = System.currentTimeMillis() / 1000;
            return expire == 0 || expire >= now ? false : true;
        }
        return false;
    }

    /**
     * True for every position when there is no section, otherwise only below sectionOffset.
     */
    public boolean isCursorItem(int position) {
        return (!hasSection || position<sectionOffset);
    }

    @Override
    public int getItemCount() {
        // Resets hasSection on every call so a section removed since the last count stops routing
        // positions.
        hasSection = false;
        int count = cursor!=null ? cursor.getCount() : 0;
        // Example: 4 cursor rows and a 2-entry list for the query give sectionOffset 4 and a count
        // of 6. An empty list adds nothing and leaves hasSection false.
        if (query != null && !query.isEmpty()) {
            if (sectionLists.get(query) != null) {
                int secCount = ((List<SearchSettings>) sectionLists.get(query)).size();
                if (secCount > 0) {
                    hasSection = true;
                    sectionOffset = count;
                }
                count += secCount;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position){
        if(hasSection) {
            if (position >= sectionOffset) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder.getItemViewType()==0) {
            CardListViewHolder holder = (CardListViewHolder) viewHolder;

            Integer cameraCardId = CardDbHelper.cameraId;
            // All current-row columns are read before the cursor moves to the previous row further
            // down.
            cursor.moveToPosition(position);
            holder.clickPosition = position;
            if(itemClickListener!=null) {
                holder.itemClickListener = itemClickListener;
            }

            long created = cursor.getLong(cursor.getColumnIndex("created"));
            long expireDate = cursor.getLong(cursor.getColumnIndex("expire_date"));
            long now = System.currentTimeMillis() / 1000;
            boolean isExpiringSoon = false;
            // Expiring soon means expiry lies within 30 days (2,592,000 s). Example: expiry at now
            // plus one day sets it. A card expiring exactly now is neither expiring soon nor
            // expired.
            if (expireDate != 0 && expireDate > now) {
                long diff = expireDate - now;
                if (diff < (30 * 24 *60*60)) {
                    isExpiringSoon = true;
                }
            }

            boolean isExpiredCard = false;
            if (expireDate != 0 && expireDate < now) {
                isExpiredCard = true;
            }

            int nears = cursor.getInt(cursor.getColumnIndex("nears"));
            int prevNears = 0;

            String cardName = cursor.getString(cursor.getColumnIndex("name"));
            // Trimmed so a description of only spaces counts as empty in the length check below.
            String cardDesc = cursor.getString(cursor.getColumnIndex("card_description")).trim();

            String thumbId = cursor.getString(cursor.getColumnIndex("thumb_id"));
            String cardId = cursor.getString(cursor.getColumnIndex("card_id"));

            boolean isNewCard = false;
            // A card counts as new for 24 hours after created, and only when its id starts with
            // "OL".
            if (now - created < 24 * 3600 && cardId.startsWith("OL")) {
                isNewCard = true;
            }

            Integer unreadFeeds = cursor.getInt(cursor.getColumnIndex("unread_feeds"));
            Integer cardType = cursor.getInt(cursor.getColumnIndex("card_type"));
            Integer pinned = cursor.getInt(cursor.getColumnIndex("pin"));

            // Leaves the cursor on the previous row, so any later read of this row must move back
            // first.
            if(position > 0) {
                cursor.moveToPosition(position - 1);
                prevNears = cursor.getInt(cursor.getColumnIndex("nears"));
            }

            // The sort puts negative nears first. Example: nears -1, -1, 0 shows the nearby header
            // at row 0 and the normal header at row 2, and hides it elsewhere.
            if(position==0 && nears < 0) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(context.getString(R.string.nearby_cards));
            } else if(position > 0 && nears==0 && prevNears<0) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(context.getString(R.string.normal_cards));
            } else {
                holder.headerView.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the row height the same when there is no
            // description.
            if (cardDesc.length() > 1) {
                holder.detailView.setText(cardDesc);
                holder.detailView.setVisibility(View.VISIBLE);
            } else {
                holder.detailView.setVisibility(View.INVISIBLE);
            }

            // pin holds a timestamp when set, so any value above 0 counts as pinned. The drawable
            // is mutated so tinting it does not change other users of the same resource.
            Drawable drw;
            if (pinned != null && pinned > 0) {
                holder.bind(1, cardId);
                holder.pinView.setTag(cardId);
                drw = AppCompatResources.getDrawable(context,R.drawable.star_pin).mutate();
            } else {
                holder.bind(0, cardId);
                drw = AppCompatResources.getDrawable(context,R.drawable.star_unpin).mutate();
            }
            DrawableCompat.setTint(drw, context.getResources().getColor(R.color.accent));
            // Lollipop and later get the tint again; older versions get the accent colour through
            // an SRC_IN colour filter instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(drw, context.getResources().getColor(R.color.accent));
            }else{
                drw.mutate().setColorFilter(context.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
            }
            holder.pinView.setImageDrawable(drw);

            holder.titleView.setText(cardName);

            // Camera-type cards hide photoView, show the unread count and grey out the thumbnail
            // when expired. Badge priority is new, then expiring, then expired. The colour filter
            // is cleared on every other branch because recycled holders may still carry the grey
            // filter.
            if (cardType.intValue() == cameraCardId.intValue()) {
                holder.photoView.setVisibility(View.GONE);
                holder.badgeView.setVisibility(View.VISIBLE);
                if (isNewCard) {
                    holder.badgeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.marker_new_card, null));
                    holder.imageView.setColorFilter(0);
                } else if (isExpiringSoon) {
                    holder.badgeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_marker_expiring_card, null));
                    holder.imageView.setColorFilter(0);
                } else if (isExpiredCard) {
                    holder.badgeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.marker_expired_card, null));
                    holder.imageView.setColorFilter(grayFilter);
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                    holder.imageView.setColorFilter(0);
                }
                if (unreadFeeds != null && unreadFeeds > 0) {
                    holder.countView.setVisibility(View.VISIBLE);
                    // Counts above 999 are capped to the text "999+".
                    if (unreadFeeds > 999) {
                        holder.countView.setText("999+");
                    } else {
                        holder.countView.setText(unreadFeeds.toString());
                    }
                } else {
                    holder.countView.setVisibility(View.GONE);
                }

            } else {
                // Other card types use the same badge priority but are never greyed, always show
                // photoView and never show a count.
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.imageView.setColorFilter(0);
                if (isNewCard) {
                    holder.badgeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.marker_new_card, null));
                } else if (isExpiringSoon) {
                    holder.badgeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_marker_expiring_card, null));
                } else if (isExpiredCard) {
                    holder.badgeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.marker_expired_card, null));
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }

                holder.photoView.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.GONE);
            }

            // thumb_id source by type: for MODE_FIRST a "client/getphotocardimg" path is fetched
            // from the server with token and uuid, and anything else is decoded as a local file.
            // MODE_SECOND tries the images provider first and falls back to the server URL. Other
            // types build a versioned URL.
            if (thumbId != null && thumbId.length() > 0) {
                if (cardType.intValue() == CardDbHelper.MODE_FIRST) {
                    if (thumbId.startsWith("client/getphotocardimg")) {
                        String url = ServerUrls.baseUrl + thumbId + "?token=" + token + "&uuid=" + uuid;
                        imageLoader.loadImageWithMode(url, holder.imageView, ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_thumbnail_loading, null), thumbWidth,thumbHeight, 2);
                    } else {
                        Bitmap photo = PhotoDecoder.decodeFileScaled(context, thumbId, thumbSize);
                        holder.imageView.setImageBitmap(photo);
                    }
                } else if (cardType.intValue() == CardDbHelper.MODE_SECOND) {
                    if (!loadCardImage(cardId,holder.imageView)) {
                        String url = ServerUrls.baseUrl + thumbId + "?token=" + token + "&uuid=" + uuid;
                        imageLoader.loadImageWithMode(url, holder.imageView, ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_thumbnail_loading, null),thumbWidth,thumbHeight, 2);
                    }
                } else {

                    String url;
                    // Moves back to this row, since the header check left the cursor on position -
                    // 1.
                    cursor.moveToPosition(position);
                    String levelId = cursor.getString(cursor.getColumnIndex("level_id"));
                    String thumbnail = cursor.getString(cursor.getColumnIndex("thumb_id"));
                    String imgupdate = cursor.getString(cursor.getColumnIndex("img_update"));
                    // Example: thumb "t", density 2.0 and img_update "5" give baseUrl + "t/2/5";
                    // level "3" then adds "?level=3". A level of "0" or empty adds nothing, and
                    // density 1.5 truncates to 1.
                    url = ServerUrls.baseUrl + thumbnail + "/" + (int)density + "/" + imgupdate;
                    if(levelId != null && !levelId.isEmpty() && !levelId.contentEquals("0")) {
                        url+= "?level="+levelId;
                    }
                    imageLoader.loadImageWithMode(url, holder.imageView, ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_thumbnail_loading, null), thumbWidth,thumbHeight, 2);

                }
            } else if (cardType.intValue() == CardDbHelper.MODE_FIRST) {
                // MODE_FIRST cards with no thumb_id try the default image from the images
                // provider, and show the loading drawable if none is found.
                if(!loadCardImage(cardId,holder.imageView)) {
                    holder.imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_thumbnail_loading, null));
                }
            }
        } else {
            String query = this.query;
            // Section rows index the current query's list relative to sectionOffset, which the
            // last getItemCount set.
            SearchSettings cardInfo = ((List<SearchSettings>) sectionLists.get(query)).get(position - sectionOffset);
            HiddenRenewViewHolder holder = (HiddenRenewViewHolder)viewHolder;
            holder.clickPosition =  position;
            if(itemClickListener!=null) {
                holder.itemClickListener = itemClickListener;
            }
            holder.titleView.setText(cardInfo.name);
            holder.detailView.setText(cardInfo.description);
            holder.renewButton.setTag(cardInfo);
            // Only the first section row shows the section title.
            if(position == sectionOffset) {
                holder.sectionTitleView.setVisibility(View.VISIBLE);
                holder.sectionTitleView.setText("Add a new card");
            } else {
                holder.sectionTitleView.setVisibility(View.GONE);
            }

            // The default background is restored on every bind because the grey states below
            // replace it on recycled holders.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.renewButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_item_default));
            } else {
                holder.renewButton.setBackground(context.getResources().getDrawable(R.drawable.btn_item_default));
            }

            // Status 1 and 2 show a badge, 0 hides it, and 3 hides it and prefixes the title with
            // a warning sign.
            switch (cardInfo.status) {
                case 0:
                    holder.badgeView.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setImageResource(R.drawable.marker_new_card);
                    break;
                case 2:
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setImageResource(R.drawable.marker_hot_card);
                    break;
                case 3:
                    holder.badgeView.setVisibility(View.GONE);
                    holder.titleView.setText("\u26A0 " + cardInfo.name);
                    break;
                default:
                    break;
            }

            long now = System.currentTimeMillis() / 1000;
            boolean isExpiringSoon = false;
            // An expiry within 30 days overrides whatever badge the status chose.
            if (cardInfo.expireTime != 0 && cardInfo.expireTime > now) {
                long diff = cardInfo.expireTime - now;
                if (diff < (30 * 24 *60*60)) {
                    isExpiringSoon = true;
                }
            }
            if(isExpiringSoon) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.drawable.ic_marker_expiring_card);
            }

            // subscribeState 0 can be bought unless the card is full or only sold at the store, 1 is
            // waiting, and 2 can be renewed only when the card expires within 30 days.
            switch(cardInfo.subscribeState) {
                case 0 :
                    // Enabled first, then disabled again for full cards or cards not offered for
                    // self-subscription, which also get the grey background.
                    holder.renewButton.setEnabled(true);
                    if(cardInfo.selfSubscribe == true) {
                        if(cardInfo.full) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                holder.renewButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_item_gray));
                            } else {
                                holder.renewButton.setBackground(context.getResources().getDrawable(R.drawable.btn_item_gray));
                            }
                            holder.renewButton.setEnabled(false);
                            holder.renewButton.setText("Full");
                        } else {
                            // A price of 0 shows the buy label; otherwise CardUtils formats the
                            // price for the button.
                            if (cardInfo.price == 0) {
                                holder.renewButton.setText(R.string.card_info_button_buy);
                            } else {
                                holder.renewButton.setText(CardUtils.formatPrice(context, cardInfo.price, "THB"));
                            }
                        }
                    } else {
                        holder.renewButton.setEnabled(false);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            holder.renewButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_item_gray));
                        } else {
                            holder.renewButton.setBackground(context.getResources().getDrawable(R.drawable.btn_item_gray));
                        }
                        holder.renewButton.setText(R.string.card_info_button_atstore);
                    }
                    break;
                case 1 :
                    // Disabled, but the default background set above is kept.
                    holder.renewButton.setText("Waiting");
                    holder.renewButton.setEnabled(false);
                    break;
                case 2 :
                    // Both outcomes leave the button enabled; outside the 30-day window it turns
                    // grey and shows the store_open label.
                    if(isExpiringSoon) {
                        holder.renewButton.setEnabled(true);
                        if (cardInfo.price == 0) {
                            holder.renewButton.setText(R.string.card_info_button_buy);
                        } else {
                            holder.renewButton.setText(CardUtils.formatPrice(context, cardInfo.price, "THB"));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            holder.renewButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_item_gray));
                        } else {
                            holder.renewButton.setBackground(context.getResources().getDrawable(R.drawable.btn_item_gray));
                        }
                        holder.renewButton.setEnabled(true);
                        holder.renewButton.setText(context.getString(R.string.store_open));
                    }
                    break;

            }

            // Swaps the "/full" path segment for "/crop"; the 0,0 sizes are passed to the loader
            // in place of the thumbnail dimensions.
            String imgUrl = cardInfo.image.replace("/full","/crop");
            String url = ServerUrls.baseUrl + imgUrl + "?token=" + token + "&uuid=" + uuid;
            imageLoader.loadImageWithMode(url, holder.imageView, context.getResources().getDrawable(R.drawable.card_thumbnail_loading), 0,0, 2);

            //Load more
            int cursorCount = cursor!=null ? cursor.getCount() : 0;
            int listCount = cursorCount;
            hasSection = false;
            if (query != null && !query.isEmpty()) {
                if (sectionLists.get(query) != null) {
                    int secCount = ((List<SearchSettings>) sectionLists.get(query)).size();
                    if (secCount > 0) {
                        hasSection = true;
                        sectionOffset = cursorCount;
                    }
                    listCount += secCount;
                }
            }
            // Example: 4 cursor rows and 10 section entries from page 0 mean binding position 13
            // calls searchCards(query, 1). A page of -1 marks the last page and stops this.
            if(position==(listCount-1) && cardInfo.page!=-1 && fragment!=null) {
                fragment.searchCards(query,cardInfo.page+1);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout, and the holder keeps a reference to this adapter.
        if(viewType==0) {
            View v = inflater.inflate(R.layout.item_cards, parent, false);
            CardListViewHolder holder = new CardListViewHolder(this, v);
            return (RecyclerView.ViewHolder) holder;
        } else {
            View v = inflater.inflate(R.layout.item_online_cards, parent, false);
            HiddenRenewViewHolder holder = new HiddenRenewViewHolder(this, v);
            return (RecyclerView.ViewHolder) holder;
        }
    }

    /**
     * Every filter query shares the projection and the sort by nears, pin and changed.
     */
    private Cursor queryCards(String where, String[] args){
        return resolver.query(uri, columns, where, args, "nears asc,pin desc,changed desc");
    }

    /**
     * Replaces any list stored under the query and rebinds the whole list.
     */
    public void putCards(String query, List cards) {
        sectionLists.put(query, cards);
        notifyDataSetChanged();
    }

    /**
     * Expects a non-empty list already stored under the query. A batch is appended only if its
     * page is one past the last entry's page, which drops repeated pages. Example: last page 1 and
     * page 2 arriving with 7 cards marks the last new card -1 and appends them; page 2 arriving
     * again then fails the check because -1 + 1 is 0.
     */
    public void appendCards(String query, List cards, int page) {
        List<SearchSettings> list = (List<SearchSettings>) sectionLists.get(query);
        if(list.get(list.size()-1).page+1 == page) {
            // A batch under 10 cards is taken as the final page; this step reads the batch's last
            // element, so a short batch must not be empty.
            if(cards.size() < 10) {
                ((SearchSettings)cards.get(cards.size()-1)).page=-1;
            }
            list.addAll(cards);
        }
        notifyDataSetChanged();
    }

    /**
     * A null filter keeps the previous one. The old cursor is closed first, so nothing may keep
     * using it. "online" limits results to ids starting with "OL", "hide" selects hidden cards,
     * "all" selects visible ones, and any other value is matched against cat_id.
     */
    public void setFilter(String filter, String query) {
        this.query = query;
        if (filter == null) {
            filter = this.filter;
        }
        this.filter = filter;
        cursor.close();

        if (query != null && query.length() >= 1) {
            // The search text is bound as an argument with % on both sides, so % or _ in it act as
            // LIKE wildcards.
            String selectionArgs[] = new String[]{"%" + query + "%"};

            if (filter.contentEquals("online")) {
                String where = "(flag is null or flag <> 'D') and ((hide = 0 and mhide = 0) or mhide = 1) and card_id like 'OL%'";
                where += " and (name like ? )";
                cursor = queryCards(where, selectionArgs);
            } else if (filter.contentEquals("all")) {
                String where = "(flag is null or flag <> 'D') and ((hide = 0 and mhide = 0) or mhide = 1)";
                where += " and (name like ? )";
                cursor = queryCards(where, selectionArgs);
            } else if (filter.contentEquals("hide")) {
                String where = "(flag is null or flag <> 'D') and ((hide = 1 and mhide = 0) or mhide = 2)";
                where += " and (name like ? )";
                cursor = queryCards(where, selectionArgs);
            } else {
                String where = "(flag is null or flag <> 'D') and ((hide = 0 and mhide = 0) or mhide = 1) and cat_id = ?";
                where += " and (name like ? )";
                // Arguments follow placeholder order. Example: filter "7" and query "ab" give
                // {"7", "%ab%"}.
                String categoryArgs[] = new String[]{filter, "%" + query + "%"};
                cursor = queryCards(where, categoryArgs);
            }
        } else {
            if (filter.contentEquals("online")) {
                String where = "(flag is null or flag <> 'D') and ((hide = 0 and mhide = 0) or mhide = 1) and card_id like 'OL%'";
                cursor = queryCards(where, null);
            } else if (filter.contentEquals("all")) {
                String where = "(flag is null or flag <> 'D') and ((hide = 0 and mhide = 0) or mhide = 1)";
                cursor = queryCards(where, null);
            } else if (filter.contentEquals("hide")) {
                String where = "(flag is null or flag <> 'D') and ((hide = 1 and mhide = 0) or mhide = 2)";
                cursor = queryCards(where, null);
            } else {
                String where = "(flag is null or flag <> 'D') and ((hide = 0 and mhide = 0) or mhide = 1) and cat_id = ?";
                String selectionArgs[] = new String[]{filter};
                cursor = queryCards(where, selectionArgs);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Routes positions the same way getCardName does, returning the section entry's cardId or the
     * cursor's card_id.
     */
    public String getCardId(int position) {
        if(hasSection) {
            if (position >= sectionOffset) {
                return ((List<SearchSettings>) sectionLists.get(query)).get(position - sectionOffset).cardId;
            } else if (position >= 0) {
                cursor.moveToPosition(position);
                return cursor.getString(cursor.getColumnIndex("card_id"));
            }
        } else if (position >= 0) {
            cursor.moveToPosition(position);
            return cursor.getString(cursor.getColumnIndex("card_id"));
        }
        return null;
    }

    /**
     * Toggles the pin: pin 1 means currently pinned, so the card is unpinned. The icon shows the
     * new state, and the new state is returned. A null view skips the icon but still writes to the
     * database.
     */
    public int setPinned(int pin, String cardId, ImageView view) {
        int returnPin = 0;
        if(view!=null) {
            Drawable drw;
            if (pin == 1) {
                drw = AppCompatResources.getDrawable(context, R.drawable.star_unpin).mutate();
                returnPin = 0;
            } else {
                drw = AppCompatResources.getDrawable(context, R.drawable.star_pin).mutate();
                returnPin = 1;
            }
            DrawableCompat.setTint(drw, view.getResources().getColor(R.color.accent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(drw, view.getResources().getColor(R.color.accent));
            }else{
                drw.mutate().setColorFilter(view.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
            }
            view.setImageDrawable(drw);
        }
        ContentValues values = new ContentValues();
        // Pinning stores the current time in seconds, so with the pin desc sort the most recently
        // pinned card comes first.
        int nowSeconds = (int)(System.currentTimeMillis() / 1000);
        if(pin==1) {
            values.put("pin", 0);
            values.put("flag","U");
        } else {
            values.put("pin", nowSeconds);
            values.put("flag","P");
        }
        values.put("changed", nowSeconds);
        // cardId is used as a LIKE pattern, so a value holding % or _ could match more than one
        // row.
        resolver.update(CardProvider.cardsUri,values, "card_id like ?", new String[]{cardId});

        // Broadcasts the update action with the account authority as its category so that
        // listeners can react to the changed row.
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.action_update_card));
        intent.addCategory(context.getString(R.string.account_authority));
        context.sendBroadcast(intent);
        return returnPin;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Looks up the card's image with defaultOrder 1 and returns true when its img_url is non-null.
     * A non-http value is decoded as a local file; an http value goes to the loader, and an
     * exception there is ignored but still counts as found. The image cursor is closed on every
     * path.
     */
    private boolean loadCardImage(String cardId, ImageView imageView) {
        Cursor imagesCursor = resolver.query(CardProvider.imagesUri,new String[]{"img_url"},"card_id like ? and defaultOrder = 1",new String[]{cardId},null);
        if(imagesCursor!=null && imagesCursor.moveToNext()){
            String imgUrl = imagesCursor.getString(imagesCursor.getColumnIndex("img_url"));
            boolean found = false;
            if(imgUrl!=null){
                found = true;
                if(!imgUrl.startsWith("http")){
                    Bitmap photo = PhotoDecoder.decodeFileScaled(context, imgUrl, thumbSize);
                    imageView.setImageBitmap(photo);
                }else{
                    try{
                        imageLoader.loadImage(imgUrl, imageView, ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_thumbnail_loading, null), thumbWidth,thumbHeight);
                    }catch (Exception e){
                    }
                }
            }
            imagesCursor.close();
            return found;
        }
        if (imagesCursor != null) {
            imagesCursor.close();
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
