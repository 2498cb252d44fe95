package com.synera.cards.client.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.WebviewActivity;
import com.synera.cards.client.adapters.HomeMenuAdapter;
import com.synera.cards.client.newhome.CouponList;
import com.synera.cards.client.newhome.CreditList;
import com.synera.cards.client.newhome.HelpdeskList;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.client.newhome.ShopList;
import com.synera.cards.megold.R;

/**
 * The Home tab of CardHomeActivity: a grid of the card's menu entries, built by HomeMenuAdapter
 * from the card row's menu_config. A tap opens the screen of that entry's kind.
 */
public class CardHomeFragment extends Fragment {
    private String cardId;
    private Context context;
    private RecyclerView menuList;

    public CardHomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            cardId = bundle.getString("arg_cardid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_home, container, false);
        menuList = (RecyclerView) view.findViewById(R.id.home_menu);
        menuList.setLayoutManager(new GridLayoutManager(context, 3));
        reloadFeed();
        return view;
    }

    /**
     * Called when the tab is shown again: the entries and their unread badges are read anew.
     */
    public void onRefresh() {
        reloadFeed();
    }

    /**
     * Rebuilds the menu from the stored card row, e.g. after the card description was reloaded.
     */
    public void reloadFeed() {
        if (menuList != null) {
            menuList.setAdapter(new HomeMenuAdapter(cardId, context, this));
        }
    }

    /**
     * Opens the screen of a menu entry. The list kinds open their own screens with the same extras
     * CardHomeActivity uses for those tab ids; feed, notes and info switch the pager; the link
     * kinds open their uri (tag), and an entry without one only shows a notice.
     */
    public void handleTabClick(int titleRes, String tag) {
        Intent intent = null;
        switch (titleRes) {
            case R.string.tab_point:
                intent = new Intent(context, PointList.class);
                intent.putExtra("card_id", cardId);
                break;
            case R.string.tab_coupons:
                intent = new Intent(context, CouponList.class);
                intent.putExtra("card_id", cardId);
                break;
            case R.string.tab_credit:
                intent = new Intent(context, CreditList.class);
                intent.putExtra("card_id", cardId);
                break;
            case R.string.tab_order:
                intent = new Intent(context, ShopList.class);
                intent.putExtra("card_arg", cardId);
                break;
            case R.string.tab_helpdesk:
                intent = new Intent(context, HelpdeskList.class);
                intent.putExtra("card_id", cardId);
                break;
            case R.string.tab_feed:
                ((CardHomeActivity) context).navigateToTab(1);
                return;
            case R.string.tab_notes:
                ((CardHomeActivity) context).navigateToTab(2);
                return;
            case R.string.tab_info:
                ((CardHomeActivity) context).navigateToTab(9);
                return;
            case R.string.tab_facebook:
            case R.string.tab_line:
            case R.string.tab_instragram:
            case R.string.tab_twitter:
            case R.string.tab_wechat:
            case R.string.tab_youtube:
                if (tag != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
                }
                break;
            default:
                // website and custom entries
                if (tag != null) {
                    intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("extra.url", tag);
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.home_menu_unavailable)
                    .setPositiveButton(R.string.ok, new MenuUnavailableDismissListener(this))
                    .show();
        }
    }
}
