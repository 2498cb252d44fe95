/*
 * Shop screen for one card with four tab views tied to a ViewPager. Clicking a tab moves the
 * pager, and a TabPageListener is attached for page changes. CheckoutViewModel supplies the cart
 * count, which reaches the menu badge through ShopCountObserver, while AccountViewModel is
 * refreshed on every resume. Order history returns through request 102 and can lead on to
 * checkout, which returns through request 3478. The card id comes from saved state or the
 * "card_arg" extra and is saved again in onSaveInstanceState.
 */
package com.synera.cards.client.newhome;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.synera.cards.client.CheckoutActivity;
import com.synera.cards.client.OrderHistoryActivity;
import com.synera.cards.client.adapters.OrderActionListener;
import com.synera.cards.client.adapters.SearchPagerAdapter;
import com.synera.cards.client.models.AccountViewModel;
import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.models.CheckoutViewModel;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

public class ShopList extends ToolAppActivity implements View.OnClickListener, OrderActionListener {
    private View homeTab;
    private View foryouTab;
    private View categoryTab;
    private View myOrdersTab;
    private CheckoutViewModel checkoutViewModel;
    private EditText searchEdit;

    @Override
    public void onClick(View v) {
        // Each tab view maps to pager pages 0 to 3, scrolled smoothly, and marks only itself as
        // selected.
        switch (v.getId()) {
            case R.id.create_bar_home:
                tabPager.setCurrentItem(0,true);
                setTabSelection(true, false, false, false);
                break;
            case R.id.create_bar_foryou:
                tabPager.setCurrentItem(1,true);
                setTabSelection(false, true, false, false);
                break;
            case R.id.create_bar_category:
                tabPager.setCurrentItem(2,true);
                setTabSelection(false, false, true, false);
                break;
            case R.id.create_bar_myorders:
                tabPager.setCurrentItem(3,true);
                setTabSelection(false, false, false, true);
                break;
            default:
                break;
        }
    }


    @Override
    public void onAction(String olist) {
        Intent it = new Intent(this, OrderHistoryActivity.class);
        Bundle b = new Bundle();
        b.putString(OrderHistoryActivity.ARG_CART_CODE, checkoutViewModel.getCartCode());
        b.putString(OrderHistoryActivity.ARG_ORDER_LIST, olist);

        checkoutViewModel.loadPaymentOptions();

        it.putExtras(b);
        startActivityForResult(it, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        // 3478 is the request used by openCheckout; setup runs again only when checkout returns
        // RESULT_OK.
        if(requestCode == 3478) {
            if (resultCode == RESULT_OK) {
                checkoutViewModel.setup(this);
            }
        }
        else if(requestCode == 102) {
            // Result code 2 opens checkout even when no data came back; a returned cart is applied
            // to the view model first.
            if (resultCode == 2) {
                if (data != null) {
                    CartUpdateResponse response = (CartUpdateResponse) data.getSerializableExtra("data");
                    checkoutViewModel.applyCartResponse(response);
                }
                openCheckout();
            }
        }

    }

    private TextView countText;

    private ViewPager tabPager;

    /**
     * Same object as this activity, set in onCreate.
     */
    Context context;


    /**
     * Null until onCreate reads saved state or the intent.
     */
    String cardId = null;
    private AccountViewModel accountViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_shoplist);
        // Restored state takes priority over the launching intent's extra.
        if (savedInstanceState != null)
            cardId = savedInstanceState.getString("card_arg");
        else {
            Intent it = getIntent();
            cardId = it.getStringExtra("card_arg");
        }
        homeTab = findViewById(R.id.create_bar_home);
        foryouTab = findViewById(R.id.create_bar_foryou);
        categoryTab = findViewById(R.id.create_bar_category);
        myOrdersTab = findViewById(R.id.create_bar_myorders);

        searchEdit = (EditText)findViewById(R.id.msearch);

        searchEdit.setOnTouchListener(new SearchOpenListener(this));

        homeTab.setOnClickListener(this);
        foryouTab.setOnClickListener(this);
        categoryTab.setOnClickListener(this);
        myOrdersTab.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabPager = (ViewPager) findViewById(R.id.shop_tab);
        // The adapter receives the card id and the name read from the provider.
        SearchPagerAdapter adapter =
                new SearchPagerAdapter(getSupportFragmentManager(), cardId, loadCardName());
        tabPager.setAdapter(adapter);
        // Starts with the home tab marked, matching the pager's first page.
        setTabSelection(true, false, false, false);

        tabPager.addOnPageChangeListener(new TabPageListener(this));

        // A null factory means the default one is used; init must come before loading payment
        // options and observing the count.
        checkoutViewModel = ViewModelProviders.of(this, null).get(CheckoutViewModel.class);
        checkoutViewModel.init(this, cardId, loadCardName());
        checkoutViewModel.loadPaymentOptions();

        // Count changes are handled by ShopCountObserver, which is given this activity.
        checkoutViewModel.getCountData().observe(this, new ShopCountObserver(this));
        accountViewModel =
                ViewModelProviders.of(this, null).get(AccountViewModel.class);
        accountViewModel.init(this, cardId);
    }



    /**
     * Reads the first matching row's "name". It returns an empty string when the cursor is null or
     * has no rows. LIKE lets % or _ in the card id act as wildcards. onCreate calls this twice, so
     * the provider is queried twice.
     */
    private String loadCardName(){
        String ret = "";
        Cursor cursor = getContentResolver()
                .query(CardProvider.cardsUri,
                        new String[]{"name"},
                        "card_id LIKE ?",
                        new String[] {cardId},null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ret = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null) cursor.close();
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add-order item stays hidden unless the card's has_shop_buy column is 1.
        getMenuInflater().inflate(R.menu.order_detail,menu);

        MenuItem addItem = menu.findItem(R.id.action_add_order);
        View actionView = addItem.getActionView();

        boolean usePayment = false;

        Cursor cursor = getContentResolver()
                .query(CardProvider.cardsUri,
                        new String[]{"has_shop_buy"},
                        "card_id LIKE ?",
                        new String[] {cardId},null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Column 0 is the only column requested, has_shop_buy.
            int ps = cursor.getInt(0);
            if(ps==1) usePayment = true;
        }
        if (cursor != null) cursor.close();

        if(!usePayment) {
            menu.findItem(R.id.action_add_order).setVisible(false);
        }

        // The badge view is still looked up when the item is hidden, so count updates have a
        // target.
        countText = (TextView) actionView.findViewById(R.id.txtCount);

        // A custom action view needs its own click listener, so checkout opens from here.
        actionView.setOnClickListener(new CheckoutClickListener(this));

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        // Account data and payment options reload on every return to this screen, for example
        // after checkout.
        super.onResume();
        if(accountViewModel != null) {
            accountViewModel.refresh(this);
        }
        if(checkoutViewModel != null){
            checkoutViewModel.loadPaymentOptions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate when the activity is recreated.
        outState.putString("card_arg", cardId);
        super.onSaveInstanceState(outState);
    }

    public void openCheckout(){
        Intent it;
        it = new Intent(this, CheckoutActivity.class);
        // Request code 3478 is handled in onActivityResult.
        startActivityForResult(it,3478);
    }

    // shows the count badge on the menu action, hidden when the count is zero
    static void updateCount(ShopList shopList, int count) {
        TextView countText = shopList.countText;
        // countText is null until the options menu is built, so counts that arrive earlier are not
        // shown.
        if (countText != null) {
            if (count > 0) {
                countText.setVisibility(View.VISIBLE);
                shopList.countText.setText(String.valueOf(count));
            } else {
                countText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callers pass exactly one true, so a single tab is shown as selected.
     */
    final void setTabSelection(boolean home, boolean foryou, boolean category, boolean orders) {
        homeTab.setSelected(home);
        foryouTab.setSelected(foryou);
        categoryTab.setSelected(category);
        myOrdersTab.setSelected(orders);
    }
}
