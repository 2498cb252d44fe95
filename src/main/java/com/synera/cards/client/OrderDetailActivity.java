/*
 * Shows one shop product from the intent and lets the user add it to its card's cart. onCreate
 * wires the views to helper listeners that call back into this activity's package-private fields
 * and methods. It also binds a CheckoutViewModel to the product's card and observes that model's
 * count LiveData to drive the action-bar badge. The badge view exists only after
 * onCreateOptionsMenu, so a count that arrives earlier is stored and drawn once the menu is built.
 * The add button reaches viewModel.addOrder through orderListener, and refreshOrder loads the HTML
 * detail on create and on each pull-to-refresh.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.synera.cards.client.listeners.OrderListener;
import com.synera.cards.client.models.CheckoutViewModel;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

/**
 * Product page for the Order in the "product" extra: image, name, prices, and its detail in a
 * WebView, with an add-to-cart button and the cart count badge in the action bar.
 */
public class OrderDetailActivity extends ToolAppActivity implements OrderListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Last count given to setCartCount; it is kept so onCreateOptionsMenu can draw a count that
     * arrived before the menu existed.
     */
    int cartCount = 0;
    /**
     * Null until onCreateOptionsMenu runs, and setCartCount skips drawing while it is null.
     */
    TextView cartCountView;
    /**
     * Every view and the cart's card id are read from this, so the "product" extra must be
     * present.
     */
    Order order;
    /**
     * Set to this activity in onCreate; OrderDetailAddToCartListener calls it only when it is
     * non-null.
     */
    OrderListener orderListener;
    ScrollView scrollView;
    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    WebView webView;
    ImageView imageView;
    TextView nameView;
    TextView priceView;
    TextView discountView;
    TextView descriptionView;
    Button addButton;
    CheckoutViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        order = (Order) getIntent().getSerializableExtra("product");
        orderListener = this;

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web_detail);
        imageView = (ImageView) findViewById(R.id.product_image);
        nameView = (TextView) findViewById(R.id.product_name);
        priceView = (TextView) findViewById(R.id.product_price);
        discountView = (TextView) findViewById(R.id.product_price_discount);
        // The strike-through marks the pre-discount price as the old one.
        discountView.setPaintFlags(discountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        descriptionView = (TextView) findViewById(R.id.product_description);
        addButton = (Button) findViewById(R.id.add_to_cart);

        addButton.setOnClickListener(new OrderDetailAddToCartListener(this));
        refreshLayout.setOnRefreshListener(this);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new OrderDetailScrollListener(this));
        webView.setWebViewClient(new OrderWebViewClient(this));
        webView.setWebChromeClient(new OrderProgressChromeClient(this));

        // The cart of the product's card; init also makes this the CheckoutViewModel.instance that
        // checkout works on.
        viewModel = ViewModelProviders.of(this).get(CheckoutViewModel.class);
        // order.cardId selects which card's cart the model loads and counts.
        viewModel.init(this, order.cardId, null);
        viewModel.loadPaymentOptions();
        viewModel.getCountData().observe(this, new OrderStatusObserver(this));

        updateView();
        // Posting to the view makes the first detail load run after onCreate has returned.
        refreshLayout.post(new OrderDetailRefreshTask(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_detail, menu);
        View actionView = menu.findItem(R.id.action_add_order).getActionView();
        cartCountView = (TextView) actionView.findViewById(R.id.txtCount);
        actionView.setOnClickListener(new OrderDetailClickListener(this));
        // Redraws any count that came in before the menu existed.
        setCartCount(cartCount);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the product's image, name, prices and description; the add button only when it can be
     * bought.
     */
    void updateView() {
        // The slash test keeps the substring below valid; an address with no slash leaves the
        // image view unchanged.
        if (order.imageUrl != null && order.imageUrl.lastIndexOf('/') >= 0) {
            // As in the product lists: the last path segment becomes the density scale.
            float density = getResources().getDisplayMetrics().density;
            // For example, density 2.625 rounds up to scale 3, and a density of 1 or below uses 1.
            int scale = density > 1 ? (int) Math.ceil(density) : 1;
            CardRepository repository = new CardRepository(this, ServerUrls.baseUrl);
            // Example: imageUrl "img/p/12/orig" at scale 3 becomes baseUrl +
            // "img/p/12/3?token=…&uuid=…", with the last segment replaced by the scale.
            String url = ServerUrls.baseUrl + order.imageUrl.substring(0, order.imageUrl.lastIndexOf('/')) + "/" + scale
                    + "?token=" + repository.getToken() + "&uuid=" + repository.getDeviceUuid();
            Glide.with(this).load(url).placeholder(R.drawable.post_load_icon).into(imageView);
        }
        nameView.setText(order.name != null ? Html.fromHtml(order.name).toString() : "");
        // A negative unit price shows no price text at all.
        priceView.setText(order.unitPrice < 0 ? "" : CardUtils.formatPrice(this, order.unitPrice, order.currency));
        // Only a positive pre-discount price shows the old price; zero or a negative value hides
        // it.
        if (order.priceBeforeDiscount > 0) {
            discountView.setVisibility(View.VISIBLE);
            discountView.setText(CardUtils.formatPrice(this, order.priceBeforeDiscount, order.currency));
        } else {
            discountView.setVisibility(View.GONE);
        }
        descriptionView.setText(order.description);
        addButton.setVisibility(order.canBuy ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the product detail into the WebView; OrderWebViewClient stops the refresh indicator.
     */
    void refreshOrder() {
        refreshLayout.setRefreshing(true);
        // A null detail loads an empty page instead. The base URL lets relative links and images
        // in the HTML resolve against the server.
        webView.loadDataWithBaseURL(ServerUrls.baseUrl, order.detail != null ? order.detail : "", "text/html", "UTF-8", null);
    }

    @Override
    public void onRefresh() {
        refreshOrder();
    }

    /**
     * Negative counts are stored but not drawn. Posting lets the count LiveData call this at any
     * time.
     */
    void setCartCount(Integer count) {
        // count must not be null, because storing it in the int field unboxes it. The count is
        // stored before the checks so that a later onCreateOptionsMenu can draw it.
        cartCount = count;
        if (cartCountView == null || cartCount < 0) {
            return;
        }
        runOnUiThread(new OrderCountUpdater(this));
    }

    void openCheckout() {
        Intent intent = new Intent(this, CheckoutActivity.class);
        // CheckoutActivity gets the same card id whose cart was loaded in onCreate.
        intent.putExtra("card_arg", order.cardId);
        startActivity(intent);
    }

    /**
     * The add button: one more of this product in the cart.
     */
    @Override
    public void onOrderChanged(Order order) {
        // Only adds to the model's cart; the badge follows through the observed count, not from
        // here.
        viewModel.addOrder(order);
    }

    @Override
    public void onOrderAdded(Order order) {
    }
}
