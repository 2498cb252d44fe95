/*
 * Shows online cards in a RecyclerView. The cards come either from one default list or from a
 * per-category list cached in cardsByCategory, with a trailing show-all row when showFeatured is
 * set. Binding the last loaded row asks the PositionBinder for the next page, and
 * setLastPageReached stops those requests for one list. Payment callbacks rewrite a card's
 * subscribe state in the loaded lists and drop every other cached category. bindCard turns each
 * card's status, expiry time and subscribe state into a badge, a grey filter and the label and
 * action of the renew button.
 */
package com.synera.cards.client.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.ForgotPasswordActivity;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.PaymentListener;
import com.synera.cards.client.utils.PaymentProcess;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.CardListView;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OnlineCardsAdapter extends RecyclerView.Adapter implements PaymentListener, CardListView{
    public Context context;
    private ImageLoader imageLoader;

    private String uuid;
    private String token;
    /**
     * Asked for more rows with a start offset and a category, where null means the default list.
     */
    PositionBinder pageLoader;

    /**
     * Default list, used whenever no category is selected, and the only source of the count while
     * showFeatured is set.
     */
    ArrayList cards;

    private LayoutInflater inflater;

    private AdapterView.OnItemClickListener itemClickListener;

    View headerView;
    private boolean lastPageReached = false;
    boolean showFeatured = false;
    PaymentProcess paymentProcess;
    PaymentListener callback;

    /**
     * Each output colour channel becomes 0.3 R + 0.3 G + 0.33 B and alpha is kept, so all three
     * channels match and the thumbnail turns grey; bindCard applies it to expired cards.
     */
    float[] grayscaleMatrix = {
            0.3f, 0.3f, 0.33f, 0, 0,
            0.3f, 0.3f, 0.33f, 0, 0,
            0.3f, 0.3f, 0.33f, 0, 0,
            0, 0, 0, 1, 0
    };

    private ColorFilter grayFilter = new ColorMatrixColorFilter(grayscaleMatrix);

    /**
     * Maps a category key to the cards loaded so far for it; updateCardState keeps only the
     * current category's entry.
     */
    private HashMap cardsByCategory = new HashMap();
    /**
     * Maps a category key to a Boolean that is true once its last page has loaded. bindCard
     * unboxes the current category's entry, so the entry must exist before that category's last
     * row binds.
     */
    private HashMap pageEndFlags = new HashMap();
    /**
     * Index of the first row added by appendCards; bindCard shows the nearby heading there, and 0
     * turns the heading off.
     */
    private int nearbyPosition = 0;
    private String currentCategory = null;

    public OnlineCardsAdapter(
            Context context,
            ArrayList cards,
            PositionBinder pageLoader,
            SubscribeListener listener,
            boolean showFeatured) {
        this.context = context;
        this.pageLoader = pageLoader;
        this.showFeatured = showFeatured;
        this.callback = this;

        inflater = LayoutInflater.from (context);
        // Both values are appended to every thumbnail URL in bindCard.
        uuid = CardRepository.loadOrCreateUuid(context);
        token = CardRepository.getAccountToken(context);

        this.cards = cards;
        imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * Casts the context to an Activity and starts ForgotPasswordActivity with request code 200, so
     * the result returns to that Activity.
     */
    @Override
    public void onDone() {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        ((Activity)context).startActivityForResult(intent, 200);
    }

    /**
     * The three callbacks map to card.subscribeState values that bindCard draws: 0 shows the buy flow, 1
     * shows "Waiting", and 2 (with subscribed true) shows renew or open store.
     */
    @Override
    public void onWarning(String cardId) {
        updateCardState(cardId,false,0);
    }

    @Override
    public void onMessage(String cardId) {
        updateCardState(cardId,false,1);
    }

    @Override
    public void onFailure(String cardId) {
        updateCardState(cardId,true,2);
    }

    /**
     * A null or already cached category only redraws. A new category asks the loader for page 0
     * and starts with its end flag false; it counts as zero rows until addCards stores a list for
     * it.
     */
    public void setCategory(String category) {
        currentCategory = category;
        if (category == null) {
            notifyDataSetChanged();
        } else if (cardsByCategory.containsKey(category)) {
            notifyDataSetChanged();
        } else {
            if (pageLoader != null) {
                pageLoader.bind(0, category);
            } else {
                notifyDataSetChanged();
            }
            pageEndFlags.put(category, false);
        }
    }

    /**
     * With showFeatured the last position is the show-all row: with 5 cards the count is 6,
     * positions 0 to 4 return 0 and position 5 returns 1.
     */
    @Override
    public int getItemViewType(int position){
        if (showFeatured) {
            if (position < (getItemCount() - 1)) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Falls back to the default list when no category is set or none is cached for it.
     */
    public Object getItem(int position) {
        if (currentCategory == null || cardsByCategory.get(currentCategory) == null) {
            return cards.get(position);
        } else {
            return ((ArrayList)(cardsByCategory.get(currentCategory))).get(position);
        }
    }

    /**
     * An empty category counts as none, and a category without a cached list has no rows until its
     * first page is stored.
     */
    @Override
    public int getItemCount() {
        if (showFeatured) {
            return cards.size() + 1;
        } else {
            if (currentCategory == null || currentCategory.isEmpty()) {
                return cards.size();
            }else{
                if (cardsByCategory.containsKey(currentCategory)) {
                    return ((ArrayList)(cardsByCategory.get(currentCategory))).size();
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardItemViewHolder cardViewHolder = (CardItemViewHolder)holder;
        // The show-all row only receives the click listener; no card is bound to it.
        if (showFeatured && position == getItemCount() - 1) {
            cardViewHolder.itemClickListener = itemClickListener;
        } else {
            if (currentCategory == null || currentCategory.isEmpty()) {
            //drawItem off all cards
            bindCard(cardViewHolder, (SearchSettings) cards.get(position), position);
        }else{
            // Rows past the end of the cached list are left as they were.
            if (cardsByCategory.get(currentCategory) != null && ((ArrayList)cardsByCategory.get(currentCategory)).size() > position) {
                bindCard(cardViewHolder, (SearchSettings) ((ArrayList)cardsByCategory.get(currentCategory)).get(position), position);
            }
        }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
       // i is the view type from getItemViewType, so type 1 inflates the show-all layout.
       if (showFeatured && i == 1) {
            v = inflater.inflate(R.layout.item_showall, viewGroup, false);
        } else {
            v = inflater.inflate(R.layout.item_online_cards, viewGroup, false);
        }
        CardItemViewHolder cvh = new CardItemViewHolder(this, v);
        return cvh;

    }

    /**
     * Applies the state to every card with this id in the default list and in the current
     * category's list. Setting expireTime to 0 turns off the expiring and expired badges and the
     * grey filter in bindCard.
     */
    public void updateCardState(String cardId, boolean subscribed, int state) {
        Iterator<SearchSettings> it = cards.iterator();
        while(it.hasNext()) {
            SearchSettings card = it.next();
            if (card.cardId.contentEquals(cardId)) {
                    card.subscribed = subscribed;
                    card.subscribeState = state;
                    card.expireTime = 0;
            }
        }
        /*
         * Lazy loading - invalidate results online on every subscription change on current category
         * delete cache for other categories
         */
        try {

            // Every other category's list and end flag are dropped, so selecting one again makes
            // setCategory fetch it from page 0. A NullPointerException in this walk is printed and
            // skips the redraw.
            Iterator<Map.Entry<String,ArrayList<SearchSettings>>> it2 = cardsByCategory.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry<String,ArrayList<SearchSettings>> cCard = it2.next();
                String cCardKey = cCard.getKey();
                if (currentCategory != null && cCardKey.contentEquals(currentCategory)) {
                    Iterator<SearchSettings> it3 = ((ArrayList<SearchSettings>) cardsByCategory.get(currentCategory)).iterator();
                    while(it3.hasNext()) {
                        SearchSettings card = it3.next();
                        if (card.cardId.contentEquals(cardId)) {
                            card.subscribed = subscribed;
                            card.subscribeState = state;
                            card.expireTime = 0;
                        }
                    }
                } else {
                    it2.remove();
                    pageEndFlags.remove(cCardKey);
                }
            }

            notifyDataSetChanged();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new category stores the passed list object itself as its cache, while an existing one
     * grows in place. The view redraws unless both categories are set and differ, so a page for a
     * category that is not shown causes no redraw.
     */
    public void addCards(ArrayList cards, String category) {
        if (category == null) {
            this.cards.addAll(cards);
        } else if (cardsByCategory.containsKey(category)) {
            ((ArrayList<SearchSettings>)cardsByCategory.get(category)).addAll(cards);
        } else {
            cardsByCategory.put(category, cards);
        }

        if (category == null && currentCategory == null){
            notifyDataSetChanged();
        }else if (category != null && currentCategory == null) {
            notifyDataSetChanged();
        }else if (category == null && currentCategory != null) {
            notifyDataSetChanged();
        }else if (currentCategory.contentEquals(category)) {
            notifyDataSetChanged();
        }
    }

    public void appendCards(ArrayList cards) {
        // Records the old size before adding: with 20 cards and 10 new ones, the nearby heading
        // goes on row 20.
        nearbyPosition = this.cards.size();
        this.addCards(cards,null);
    }

    /**
     * A null category sets the default list's end flag; any other category sets its own entry in
     * pageEndFlags.
     */
    public void setLastPageReached(boolean lastPageReached,String category) {
        if (category == null) {
            this.lastPageReached = lastPageReached;
        }else{
            pageEndFlags.put(category,lastPageReached);
        }
    }

    public void setShowFeatured(boolean showFeatured) {
        this.showFeatured = showFeatured;
    }

    /**
     * Updates the row whose _id matches the card id, with subscribed and publish fixed to Y, and
     * inserts a new row only when that update changed no row.
     */
    void saveCard(SearchSettings card) {
        ContentValues content = new ContentValues();
        content.put("_id", card.cardId);
        content.put("name", card.name);
        content.put("subscribed", "Y");
        content.put("description", card.description);
        content.put("price",card.price);
        content.put("image", card.image);
        content.put("statusonline",card.status);
        content.put("publish","Y");
        content.put("has_helpdesk",0);

        int affectedRows = context.getContentResolver().
                update(CardProvider.cardsOnlineUri, content, "_id LIKE ?",
                        new String[]{ card.cardId });

        if (affectedRows < 1) {
            context.getContentResolver().insert(CardProvider.cardsOnlineUri, content);
        }
    }

        /**
         * Binding the last loaded row asks for the next page starting at the loaded count: with 20
         * rows, binding row 19 calls bind(20, ...). The call is skipped once the end flag for
         * that list is set.
         */
        public void bindCard(final CardItemViewHolder holder, final SearchSettings card, int position) {
            // Stores the position on the holder and passes on the row click listener when one is
            // set.
            holder.clickPosition = position;
        if (itemClickListener != null) {
            holder.itemClickListener = itemClickListener;
        }

            if (currentCategory != null && !currentCategory.isEmpty()) {
                if (position == ((ArrayList)cardsByCategory.get(currentCategory)).size()-1 && pageLoader != null) {
                    if (!((Boolean)pageEndFlags.get(currentCategory))) {
                        pageLoader.bind(position + 1, currentCategory);
                    }
                }
            } else {
                if (position == cards.size()-1 && pageLoader != null) {
                    if (!lastPageReached) {
                        pageLoader.bind(position + 1,null);
                    }
                }
            }
            // The first row carries a section heading, Featured or Results depending on
            // showFeatured. Other rows show the heading only at nearbyPosition and hide it
            // elsewhere, because holders are reused.
            if(position == 0){
                holder.sectionTitleView.setVisibility(View.VISIBLE);
                if(showFeatured){
                    holder.sectionTitleView.setText("Featured");
                }else{
                    holder.sectionTitleView.setText("Results");
                }
            }else{
                if (nearbyPosition > 0 && position == nearbyPosition) {
                    holder.sectionTitleView.setVisibility(View.VISIBLE);
                    holder.sectionTitleView.setText(R.string.nearby_cards);
                } else {
                    holder.sectionTitleView.setVisibility(View.GONE);
                }
            }

            holder.titleView.setText(card.name);
            holder.detailView.setText(card.description);
            holder.renewButton.setTag(card);

            //set btn_item_default background
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // Each bind starts from the default button background, since a reused holder may
                // still be grey; API levels below 16 need the older setBackgroundDrawable call.
                holder.renewButton.setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.btn_item_default));
            } else {
                holder.renewButton.setBackground(
                        context.getResources().getDrawable(R.drawable.btn_item_default));
            }

            // status picks the badge: 0 none, 1 new, 2 hot, 3 a warning sign before the
            // name. The expiry checks below can replace this badge.
            switch (card.status) {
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
                    holder.titleView.setText("\u26A0 " + card.name);
                    break;
                default:
                    break;
            }

            // expireTime is in seconds like nowSeconds, and 0 means no expiry. Expiring means
            // fewer than 30 days (2,592,000 seconds) remain: a card ending in 10 days gets the
            // expiring badge, one that ended yesterday gets the expired badge, and one exactly
            // equal to now gets neither.
            long nowSeconds = System.currentTimeMillis() / 1000;
            boolean isExpiring = (card.expireTime != 0) &&
                    (card.expireTime > nowSeconds) && ((card.expireTime - nowSeconds) < 30*24*60*60);
            boolean isExpired = (card.expireTime != 0) && (card.expireTime < nowSeconds);
            if (isExpiring) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.drawable.ic_marker_expiring_card);
            } else if (isExpired) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.drawable.marker_expired_card);
            }

            // Passing 0 clears a filter left on a reused holder by an expired card.
            if (isExpired) {
                holder.imageView.setColorFilter(grayFilter);
            } else {
                holder.imageView.setColorFilter(0);
            }

            // State 0 offers purchase. A self-subscribe card that is full shows a disabled grey
            // Full button, and one with room shows its price or the buy label and gets a
            // PaymentClickListener. A card without selfSubscribe shows a disabled grey at-store
            // button.
            switch(card.subscribeState){
                case 0:
                    holder.renewButton.setEnabled(true);
                    if(card.selfSubscribe){
                        if(card.full){ //sub-max off limited card at online store.
                            //set btn_item_gray background
                            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
                                holder.renewButton.setBackgroundDrawable(
                                        context.getResources().getDrawable(R.drawable.btn_item_gray));
                            }else{
                                holder.renewButton.setBackground(
                                        context.getResources().getDrawable(R.drawable.btn_item_gray));
                            }
                            holder.renewButton.setEnabled(false);
                            holder.renewButton.setText("Full");
                        }else{
                            // A price of 0 shows the buy label; any other price is formatted in
                            // THB.
                            if(card.price == 0)
                                holder.renewButton.setText(R.string.card_info_button_buy);
                            else
                                holder.renewButton.setText(
                                        CardUtils.formatPrice(context,
                                                card.price,"THB"));
                            holder.renewButton.setOnClickListener(new PaymentClickListener(this));
                            break;
                        }
                    }else{//limit buy on normal card
                        holder.renewButton.setEnabled(false);
                        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
                            holder.renewButton.setBackgroundDrawable(
                                    context.getResources().getDrawable(R.drawable.btn_item_gray));
                        }else{
                            holder.renewButton.setBackground(
                                    context.getResources().getDrawable(R.drawable.btn_item_gray));
                        }
                        holder.renewButton.setText(R.string.card_info_button_atstore);
                        break;
                    }
                    break;
                case 1:
                    holder.renewButton.setText("Waiting");
                    holder.renewButton.setEnabled(false);
                    break;
                // A subscribed card gets a renew button only while expiring; otherwise the grey
                // but enabled button opens the store through CardTabClickListener.
                case 2:
                    if (isExpiring) {
                        holder.renewButton.setEnabled(true);
                        if (card.price == 0) {
                            holder.renewButton.setText(R.string.card_info_button_buy);
                        } else {
                            holder.renewButton.setText(CardUtils.formatPrice(context, card.price, "THB"));
                        }
                        holder.renewButton.setOnClickListener(new RenewPaymentClickListener(this));
                    } else {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            holder.renewButton.setBackgroundDrawable(
                                    context.getResources().getDrawable(R.drawable.btn_item_gray));
                        } else {
                            holder.renewButton.setBackground(
                                    context.getResources().getDrawable(R.drawable.btn_item_gray));
                        }
                        holder.renewButton.setEnabled(true);
                        holder.renewButton.setText(context.getString(R.string.store_open));
                        holder.renewButton.setOnClickListener(new CardTabClickListener(this));
                    }

                    break;
            }

            // Loads the cropped variant by swapping every /full in the path for /crop, so
            // img/full/a.png becomes img/crop/a.png; the base URL, token and uuid complete the
            // address.
            String remoteImageUrl = card.image.replace("/full", "/crop");
            imageLoader.loadImageWithMode(
                    ServerUrls.baseUrl + remoteImageUrl + "?token=" + token + "&uuid=" + uuid,
                    holder.imageView,
                    context.getResources().getDrawable(R.drawable.card_thumbnail_loading),
                    0,
                    0,
                    2);

        }

    /**
     * Does nothing until a PaymentProcess is assigned.
     */
    public void closePayment() {
        if(paymentProcess != null){
            paymentProcess.sendSms();
        }
    }
}
