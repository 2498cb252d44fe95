/*
 * Shows a card's orders in a paged list and runs the shop flow around them: adding to the cart,
 * opening order detail, checkout and order history. onCreateView reads the card id from the
 * arguments, onViewCreated then wires the CardAdapter and several LiveData observers on
 * CardOrderViewModel, and onActivityCreated starts the first load. The search bar and the cart,
 * history and filter menu items are shown only when the card's provider row marks it as having a
 * shop. Checkout and detail screens both report back under request code 3478 and history under
 * 102, and onActivityResult branches on these codes.
 */
package com.synera.cards.client.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.CheckoutActivity;
import com.synera.cards.client.LongRouteActivity;
import com.synera.cards.client.OrderDetailActivity;
import com.synera.cards.client.OrderHistoryActivity;
import com.synera.cards.client.adapters.ItemRenderer;
import com.synera.cards.client.adapters.CardAdapter;
import com.synera.cards.client.listeners.OrderListener;
import com.synera.cards.client.models.CardOrderViewModel;
import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.OrderCheckCallback;
import com.synera.cards.megold.R;

import java.util.ArrayList;

public class OrderListFragment extends TaskFragment implements ItemRenderer, View.OnClickListener, OrderListener, SwipeRefreshLayout.OnRefreshListener, OrderCheckCallback {
    private RecyclerView orderList;
    /**
     * Always set to this fragment, and handed to the CardAdapter so item actions come back to
     * onOrderAdded and onOrderChanged.
     */
    private OrderListener adapterListener;
    private String cardId = null;
    TextView emptyText;
    TextView cartCountText;
    /**
     * Last value given to setCartCount; it is kept even when the badge view does not exist yet, so
     * onCreateOptionsMenu can show it later.
     */
    int cartCount = 0;
    LinearLayoutManager layoutManager;
    CardAdapter adapter;
    PopupMenu popupMenu = null;
    MenuItem filterItem;
    MenuItem addOrderItem;
    MenuItem historyItem;
    View successView;
    private View rootView;
    private View blackView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays on the fragment instance, so orders and cards are loaded only on the first
     * onActivityCreated and not again after the view is recreated.
     */
    private boolean firstLoad = true;
    CardOrderViewModel viewModel;
    boolean searchActive = false;
    AppCompatAutoCompleteTextView searchText;
    ImageButton searchButton;
    LifecycleOwner lifecycleOwner;

    /**
     * Looks up the card's display name in the cards provider by cardId. Returns an empty string
     * when the cursor is null or has no rows, and closes the cursor in both cases.
     */
    private String getCardName() {
        String name = "";
        Cursor cursor = getContext().getContentResolver().query(CardProvider.cardsUri, new String[]{"name"}, "card_id like ?", new String[]{cardId}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * Subscribes a new PagedProductObserver to the current paged orders. submitSearch calls this
     * again after changing the filter so that the filtered list gets observed.
     */
    final void observeOrders() {
        viewModel.getPagedOrders().observe(lifecycleOwner, new PagedProductObserver(this));
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapterListener = this;
        if (firstLoad) {
            viewModel.loadOrders();
            viewModel.loadCards();
            firstLoad = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3478 covers results from both checkout and order detail. On RESULT_OK the host is
        // switched to its home tab, its feed is refreshed, and the orders are reloaded before the
        // host activity is finished.
        if (requestCode == 3478) {
            if (resultCode == Activity.RESULT_OK) {
                // A host that is not a CardHomeActivity makes the cast throw. That exception, like
                // any other in this block, is swallowed, and the result is then ignored.
                try {
                    CardHomeActivity activity = (CardHomeActivity) getActivity();
                    activity.scrollToHomeTab();
                    activity.refreshFeedFragment();
                    viewModel.init(getContext(), cardId, getCardName());
                    viewModel.loadOrders();
                    activity.finish();
                } catch (Exception e) {

                }
            }
        } else if (requestCode == 102) {
            // 102 is the history screen. On result code 2, any cart response it returns is applied
            // before checkout opens, so checkout starts from the updated cart.
            if (resultCode == 2) {
                if (data != null) {
                    CartUpdateResponse response = (CartUpdateResponse) data.getSerializableExtra("data");
                    viewModel.applyCartResponse(response);
                }
                startCheckout();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        adapterListener = this;
        // Passing a null factory uses the default one. The model is scoped to the host activity
        // here, and onViewCreated later replaces it.
        viewModel = ViewModelProviders.of(getActivity(), null).get(CardOrderViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that other fragments or the host added before inflating this fragment's own
        // menu.
        menu.clear();
        inflater.inflate(R.menu.order, menu);
        MenuItem item = menu.findItem(R.id.action_add_order);
        View actionView = item.getActionView();
        cartCountText = (TextView) actionView.findViewById(R.id.txtCount);
        setCartCount(cartCount++);
        actionView.setOnClickListener(new ClickToRefreshListener(this));
        if (this.viewModel != null) {
            // Replaces the provisional badge value with the view model's current count, if it
            // holds one.
            setCartCount(viewModel.getCount().getValue());
        }

        filterItem = menu.findItem(R.id.action_filter);
        addOrderItem = menu.findItem(R.id.action_add_order);
        historyItem = menu.findItem(R.id.action_history_order);
        filterItem.getActionView().setOnClickListener(new MenuOpenClickListener(this));
        // Runs after the three items have been looked up, so the shop check can show or hide them.
        // Calls made before this point skip the items because they are still null.
        updateMenuVisibility();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order, container, false);

        updateMenuVisibility();

        lifecycleOwner = this;

        orderList = (RecyclerView) rootView.findViewById(R.id.order_list);
        emptyText = (TextView) rootView.findViewById(R.id.empty);

        successView = rootView.findViewById(R.id.success_view);
        blackView = rootView.findViewById(R.id.black);

        searchText = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.search);
        rootView.findViewById(R.id.search_button).setOnClickListener(new OrderSearchClickListener(this));
        searchText.addTextChangedListener(new SearchIconWatcher(this));

        searchButton = (ImageButton) rootView.findViewById(R.id.search_button);

        tintButton(searchButton, R.drawable.ic_shop_search);

        searchText.setOnEditorActionListener(new SearchEditorActionListener(this));

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // Only a non-null card id enables pull-to-refresh and shows the spinner at once. Without
        // one, refreshLayout stays null and setRefreshing does nothing.
        if (getArguments() != null) {
            cardId = getArguments().getString("arg_cardid");
            if (cardId != null) {
                refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
                refreshLayout.setOnRefreshListener(this);

                setRefreshing(true);
            }
        }

        orderList.setLayoutManager(layoutManager);
        orderList.setNestedScrollingEnabled(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handler returns false for every item, so the menu system can keep offering the event
        // to other handlers.
        if (item.getItemId() == R.id.action_add_order) {
            startCheckout();
        } else if (item.getItemId() == R.id.action_history_order) {
            Intent intent = new Intent(getContext(), OrderHistoryActivity.class);
            Bundle data = new Bundle();
            data.putString(OrderHistoryActivity.ARG_CARD_ID, cardId);
            intent.putExtras(data);
            startActivityForResult(intent, 102);
        } else if (item.getItemId() == R.id.action_filter) {
            // Shows the filter popup's menu anchored to the filter action view. Icons are forced
            // to appear because overflow-style popups hide them by default.
            MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder)popupMenu.getMenu(), item.getActionView());
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        }
        return false;
    }

    @Override
    public void onRefresh() {
        if (viewModel != null) {
            // Invalidating the source makes the view model rebuild its paged data, which reaches
            // the list through the paged orders observer.
            viewModel.invalidateSource();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Replaces the activity-scoped model from onCreate with one scoped to this fragment. Every
        // observer below is attached to this instance.
        viewModel = ViewModelProviders.of(this, null).get(CardOrderViewModel.class);

        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.loading);
        adapter = new CardAdapter(getContext(), adapterListener);
        // cardId was read from the arguments in onCreateView, which runs before this method, so
        // both the id and the looked-up name are already available here.
        viewModel.init(getContext(), cardId, getCardName());
        orderList.setAdapter(adapter);

        // Observers use the view lifecycle owner so they stop when the view is destroyed and are
        // added again when it is recreated.
        viewModel.getTotal().observe(getViewLifecycleOwner(), new BadgeCountObserver(this));
        viewModel.getErrors().observe(getViewLifecycleOwner(), new ConnectionObserver(this));
        viewModel.getCount().observe(getViewLifecycleOwner(), new IntegerObserver(this));
        viewModel.getProducts().observe(getViewLifecycleOwner(), new CategoryListObserver(this));
        viewModel.getNotes().observe(getViewLifecycleOwner(), new SuggestObserver(this));
        observeOrders();
    }

    public void hideSuccessView() {
        // Plays a circular reveal in reverse, shrinking from the view's half-diagonal down to
        // zero. Example: a 400x300 view gives a centre at (200, 150) and a start radius of 250.
        // Devices older than Lollipop hide the view at once instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = (successView.getWidth()) / 2;
            int cy = (successView.getHeight()) / 2;

            // get the radius for the clipping circle
            float startRadius = (float) Math.hypot(cx, cy);
            float endRadius = (float) Math.hypot(cx, cy);

            // create the animation (the final radius is zero)
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(successView, cx, cy, startRadius, 0f);

            // make the view invisible when the animation is done
            anim.addListener(new HideOnAnimEndListener(this));

            // start the animation
            anim.start();
        } else {
            successView.setVisibility(View.INVISIBLE);
        }
        // The dark overlay is hidden at once and does not wait for the animation to finish.
        blackView.setVisibility(View.INVISIBLE);
    }

    public void scheduleHide() {
        // A Handler created with no arguments uses the calling thread's looper. ReloadRunnable
        // therefore runs on that thread after one second (1000 ms).
        new Handler().postDelayed(new ReloadRunnable(this), 1000);
    }

    public void startCheckout() {
        Intent checkoutIntent = new Intent(getContext(), CheckoutActivity.class);
        checkoutIntent.putExtra("card_arg", cardId);
        // Uses the same request code as order detail, so a successful checkout takes the RESULT_OK
        // branch in onActivityResult.
        startActivityForResult(checkoutIntent, 3478);
    }

    /**
     * A card counts as having a shop only when its has_shop_buy column equals 1. A null card id, a
     * missing row or a null cursor all count as no shop. With a shop, the search bar and all three
     * items are shown. Without one, only the cart and history items are hidden, and the filter
     * item and search bar keep their current state. The null checks cover calls made before the
     * menu exists.
     */
    public void updateMenuVisibility() {
        String[] columns = new String[]{"has_shop_buy"};
        String where = "card_id like ?";
        String[] whereArgs = new String[1];
        boolean hasShop = false;
        whereArgs[0] = cardId;
        if (cardId != null) {
            Cursor cursor = getContext().getContentResolver().query(CardProvider.cardsUri, columns, where, whereArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                hasShop = cursor.getInt(0) == 1;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        if (hasShop) {
            rootView.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
            if (addOrderItem != null) {
                addOrderItem.setVisible(true);
            }
            if (historyItem != null) {
                historyItem.setVisible(true);
            }
            if (filterItem != null) {
                filterItem.setVisible(true);
            }
        } else {
            if (addOrderItem != null) {
                addOrderItem.setVisible(false);
            }
            if (historyItem != null) {
                historyItem.setVisible(false);
            }
        }
    }

    @Override
    public void onOrderChanged(Order order) {
        // Opens the order's detail screen under request code 3478, with the order passed under the
        // "product" key.
        Intent itemIntent = new Intent(getContext(), OrderDetailActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("product", order);
        itemIntent.putExtras(data);
        startActivityForResult(itemIntent, 3478);
    }

    /**
     * Hides the keyboard, applies the search text as the filter, and observes the paged orders
     * again. Returns false when there is no view model, so the editor action is then reported as
     * not handled.
     */
    boolean submitSearch(TextView v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (viewModel != null) {
            viewModel.setFilter(lifecycleOwner, searchText.getText().toString());
            observeOrders();
            return true;
        }
        return false;
    }

    public void setRefreshing(boolean refresh) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refresh);
        }
    }

    /**
     * Stores the count first. The badge is updated only when its view exists and the count is zero
     * or more. The update goes through runOnUiThread, so callers on other threads are handled.
     */
    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
        if (cartCountText == null || this.cartCount < 0) {
            return;
        }
        getActivity().runOnUiThread(new CountBadgeRunnable(this));
    }

    void tintButton(ImageButton button, @DrawableRes int res) {
        // mutate() gives this button its own drawable state, so tinting it does not change other
        // users of the same resource. Below Lollipop the tint is applied as an SRC_IN colour
        // filter.
        Drawable drawable = ResourcesCompat.getDrawable(button.getResources(), res, null).mutate();
        DrawableCompat.setTint(drawable, button.getResources().getColor(R.color.accent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, button.getResources().getColor(R.color.accent));
        } else {
            drawable.mutate().setColorFilter(button.getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
        }
        button.setImageDrawable(drawable);
    }

    @Override
    public void onOrderAdded(Order order) {
        // canTry is checked before canBuy, so an order with both flags set is fetched for detail
        // and is not added to the cart. The fetch reports back through onOrderChecked.
        if (order.canTry) {
            if (viewModel != null) {
                viewModel.fetchDetail(getContext(), order.productCode, this);
            }
        } else if (order.canBuy) {
            if (viewModel != null) {
                viewModel.addToCart(order);
                // Covers the list with the dark overlay and then grows the success view from its
                // centre out to its half-diagonal. Example: a 200x200 view gives a final radius of
                // about 141. Below Lollipop the view simply appears and scheduleHide is queued.
                blackView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // get the center for the clipping circle
                    int cx = (successView.getWidth()) / 2;
                    int cy = (successView.getHeight()) / 2;

                    // get the final radius for the clipping circle
                    float finalRadius = (float) Math.hypot(cx, cy);

                    // create the animator for this view (the start radius is zero)
                    Animator anim;

                    anim = ViewAnimationUtils.createCircularReveal(successView, cx, cy, 0f, finalRadius);

                    // make the view visible and start the animation
                    successView.setVisibility(View.VISIBLE);
                    anim.addListener(new SearchBarAnimEndListener(this));
                    anim.start();
                } else {
                    successView.setVisibility(View.VISIBLE);
                    scheduleHide();
                }
            }
        }
    }

    @Override
    public void onOrderChecked(boolean success, String name, Order order, ArrayList orders, int pos) {
        Intent itemIntent = new Intent(getContext(), LongRouteActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("product", order);
        data.putSerializable("products", orders);
        data.putInt("position", pos);
        itemIntent.putExtras(data);
        this.startActivity(itemIntent);
    }

    @Override
    public View bindView(int pos, String text, View v) {
        return null;
    }
}
