/*
 * Holds one row of a card category list and reports taps on it. The constructor finds the views
 * and sends clicks on both the item_parent view and the root to onClick, which passes the bound
 * card to the CardSelectListener. It also reads the token and uuid once and tints the arrow with
 * the accent colour. bind must run before a click, since onClick hands over whatever card was last
 * bound.
 */
package com.synera.cards.client.adapters;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.models.CardInfo;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

class ShopCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CardInfo card;
    private ImageLoader imageLoader;
    public TextView titleView;
    public ImageView imageView;
    public ImageView arrowView;
    public CardSelectListener listener;
    public TextView summaryView;
    private String token;
    private String uuid;

    public ShopCategoryViewHolder(ShopCategoryAdapter cursor, final View view, final CardSelectListener listener) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.title);
        summaryView = (TextView) view.findViewById(R.id.summary);
        imageView = (ImageView) view.findViewById(R.id.image);
        arrowView = (ImageView) view.findViewById(R.id.right_icon);
        View card_parent = view.findViewById(R.id.item_parent);
        card_parent.setOnClickListener(this);
        this.listener = listener;
        this.imageLoader = new ImageLoader(titleView.getContext());
        view.setOnClickListener(this);
        this.token = CardUtils.getToken(this.titleView.getContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.titleView.getContext());
        this.uuid = (String)preferences.getString("muuid", null);
        // mutate keeps the tint from spreading to other users of the same drawable resource.
        Drawable arrow = ResourcesCompat.getDrawable(imageView.getResources(), R.drawable.ic_right_arrow, null).mutate();
        DrawableCompat.setTint(arrow, imageView.getResources().getColor(R.color.accent));
        // From Lollipop on, the drawable is tinted; older versions get an SRC_IN colour filter
        // with the accent colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(arrow, imageView.getResources().getColor(R.color.accent));
        } else {
            arrow.mutate().setColorFilter(imageView.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
        }
        arrowView.setImageDrawable(arrow);
    }
    public void bind(CardInfo card){
        this.card = card;
        this.titleView.setText(card.cardName);
        // number stays 0 when cardType is not an integer; e.g. "3" selects the plural form for 3
        // and formats 3 into it.
        int number = 0;
        try {
            number = Integer.valueOf(card.cardType);
        }catch (Exception e){

        }
        this.summaryView.setText(this.summaryView.getResources().getQuantityString(R.plurals.numberOfitems, number, number));



        // The image path comes from the card's expiry field, joined to the base URL, with token
        // and uuid added as query parameters.
        String checkIconUrl = ServerUrls.BASE_URL + this.card.expiry;

        checkIconUrl = checkIconUrl + "?token=" + this.token + "&uuid=" + this.uuid;

        Drawable loadingIcon = ResourcesCompat.getDrawable(this.summaryView.getResources(), R.drawable.card_thumbnail_loading, null);
        this.imageLoader.loadImageWithMode(checkIconUrl, this.imageView, loadingIcon, 0, 0, 0);
    }
    @Override
    public void onClick(View v) {
        // Passes the card from the latest bind.
        listener.onCardSelected(card);
    }
}
