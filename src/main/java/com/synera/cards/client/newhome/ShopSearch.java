/*
 * Hosts a product search screen for one card. onCreate reads the card, keyword and category from
 * saved state or from the launching intent. It then shows either a results fragment filtered by
 * them, or a suggestion fragment with the keyboard raised. The listener classes in this package
 * hold this activity and use its package-private fields to rerun searches and update the cart
 * badge. The checkout view model, initialised with the card's name taken from the card provider,
 * feeds suggestions to the input's dropdown and the cart count to the badge.
 */
package com.synera.cards.client.newhome;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.synera.cards.client.CheckoutActivity;
import com.synera.cards.client.fragments.CardOrderFragment;
import com.synera.cards.client.fragments.SearchFragmentFactory;
import com.synera.cards.client.fragments.ShopSuggestFragment;
import com.synera.cards.client.fragments.SuggestCallback;
import com.synera.cards.client.models.CheckoutViewModel;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

public class ShopSearch extends ToolAppActivity implements SuggestCallback {

    /**
     * Null until onCreateOptionsMenu assigns it; SearchCountObserver skips updates while it is
     * null.
     */
    TextView cartCountView;
    /**
     * Used for every results fragment, for the card provider queries, and returned by getCardId.
     */
    String cardId = null;
    /**
     * The special value "#*" shows results without a keyword filter; any other non-null value
     * becomes the title and the filter.
     */
    private String keyword = null;
    String categoryId = null;
    private String categoryName;
    AppCompatAutoCompleteTextView searchInput;
    Context context;

    /**
     * Stays null in the suggestion case until the first search; the listeners then create it
     * lazily and install it in the container.
     */
    CardOrderFragment resultsFragment;
    /**
     * The listeners skip filtering while this is null, which holds until the end of onCreate.
     */
    CheckoutViewModel viewModel;


    /**
     * Hides the keyboard, puts the chosen product into the input with the cursor at its end, and
     * replaces the container with a new results fragment filtered by that product. setText also
     * fires SearchTextWatcher, which filters, and may first create, the previous fragment before
     * this one replaces it.
     */
    @Override
    public void onSuggestSelected(String product) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        searchInput.clearFocus();

        searchInput.setText(product);
        // For example, a 7-character product places the cursor at position 7.
        int pos = searchInput.getText().length();
        searchInput.setSelection(pos);

        searchInput.dismissDropDown();
        searchInput.clearFocus();
        resultsFragment = SearchFragmentFactory.create("", cardId);
        resultsFragment.setFilter(product, categoryId);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, resultsFragment)
                .commit();
    }

    @Override
    public String getCardId() {
        return cardId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopsearch);
        context = this;
        // Saved state takes precedence so that a recreated activity keeps its arguments. Both
        // sources use the keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            cardId = savedInstanceState.getString("card_arg");
            keyword = savedInstanceState.getString("kerword_arg");
            categoryId = savedInstanceState.getString("catid_arg");
            categoryName = savedInstanceState.getString("catname_arg");
        } else {
            Intent intent = getIntent();
            cardId = intent.getStringExtra("card_arg");
            keyword = intent.getStringExtra("kerword_arg");
            categoryId = intent.getStringExtra("catid_arg");
            categoryName = intent.getStringExtra("catname_arg");

        }

        searchInput = findViewById(R.id.msearch);

        // The listeners are registered before any fragment exists; they create one themselves when
        // needed.
        findViewById(R.id.msearch_button).setOnClickListener(new SearchButtonListener(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));


        // "#*" shows the results without a keyword filter
        if (keyword != null && keyword.contentEquals("#*")) {
            resultsFragment = SearchFragmentFactory.create("", cardId);
            // null is passed instead of "#*", so the marker itself never reaches the filter.
            resultsFragment.setFilter(null, categoryId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, resultsFragment)
                    .commit();
        } else if (keyword != null) {
            getSupportActionBar().setTitle(keyword);
            resultsFragment = SearchFragmentFactory.create("", cardId);
            resultsFragment.setFilter(keyword, categoryId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, resultsFragment)
                    .commit();
        } else if (categoryName != null && !categoryName.isEmpty()) {
            // Reached only when keyword is null, so the category alone drives the filter and the
            // category name becomes the title.
            getSupportActionBar().setTitle(categoryName);
            resultsFragment = SearchFragmentFactory.create("", cardId);
            resultsFragment.setFilter(keyword, categoryId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, resultsFragment)
                    .commit();
        } else {

            // With no keyword or category name, suggestions are shown instead of results and
            // resultsFragment stays null. The keyboard is raised now and again 300 ms later by
            // ShowKeyboardRunnable.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(2, 1);
            searchInput.requestFocus();
            ShopSuggestFragment fragment = new ShopSuggestFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();

            new Handler().postDelayed(new ShowKeyboardRunnable(this), 300);
        }


        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewModelProvider.Factory factory = null;
        // With a null factory, the view model comes from the provider's default factory and is
        // scoped to this activity.
        viewModel = ViewModelProviders.of(this, factory).get(CheckoutViewModel.class);

        String cardname = "";
        // Looks up the card's name; if no row matches, cardname stays empty.
        Cursor cursor = getContentResolver().query(CardProvider.cardsUri, new String[]{"name"}, "card_id LIKE ?", new String[]{cardId}, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int nameIdx = cursor.getColumnIndex("name");
            cardname = cursor.getString(nameIdx);
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        // The view model is initialised with the card before payment options are loaded and before
        // its suggestion and count data are observed.
        viewModel.init(this, cardId, cardname);
        viewModel.loadPaymentOptions();
        viewModel.getAddressData().observe(this, new SuggestionsObserver(this));
        viewModel.getCountData().observe(this, new SearchCountObserver(this));
    }

    /**
     * Called by ActionCartClickListener when the cart view is clicked.
     */
    public void openCheckout() {

        Intent intent = new Intent(this, CheckoutActivity.class);
        startActivityForResult(intent, 3478);
    }

    /**
     * Shows the cart item only when the card's has_shop_buy value is 1. A missing row leaves
     * hasshop at 0 and hides the item. The badge view and the click listener are wired even when
     * the item is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_detail, menu);
        MenuItem item = menu.findItem(R.id.action_add_order);
        View cartView = item.getActionView();


        ContentResolver contentResolver = this.getContentResolver();

        Cursor cursor = contentResolver.query(CardProvider.cardsUri, new String[]{"has_shop_buy"}, "card_id LIKE ?", new String[]{cardId}, null);
        int hasshop = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            hasshop = cursor.getInt(0);

        }
        if (cursor != null) {
            cursor.close();
        }

        if (hasshop != 1) {
            menu.findItem(R.id.action_add_order).setVisible(false);
        }

        // Assigning this is what lets SearchCountObserver start updating the badge.
        cartCountView = cartView.findViewById(R.id.txtCount);
        cartView.setOnClickListener(new ActionCartClickListener(this));
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Hides the keyboard and drops focus before leaving, so the keyboard does not stay up over the
     * next screen.
     */
    @Override
    protected void onPause() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        searchInput.clearFocus();

        super.onPause();
    }

    /**
     * Written under the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putString("card_arg", cardId);
        savedInstanceState.putString("kerword_arg", keyword);
        savedInstanceState.putString("catid_arg", categoryId);
        savedInstanceState.putString("catname_arg", categoryName);


        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after onCreate, so it clears the focus requested there. In the suggestion case,
     * ShowKeyboardRunnable requests focus again 300 ms later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (searchInput != null)
            searchInput.clearFocus();
    }

}
