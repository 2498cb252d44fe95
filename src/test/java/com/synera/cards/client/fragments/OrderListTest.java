/*
 * One long test exercises the order list fragment inside OL1's card home: loading 12 products,
 * searching, filtering by category through its popup menu, then opening a product, checkout and
 * the order history with back navigation. The test adds the fragment by hand to
 * android.R.id.content and reads its popupMenu, filterItem and addOrderItem fields directly.
 * Loading is asynchronous, so each step waits with AppTest.waitUntil before asserting. The very
 * tall screen qualifier lets more rows be laid out at once, so getChildAt can reach the rows the
 * assertions use.
 */
package com.synera.cards.client.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.AppTest;
import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.CheckoutActivity;
import com.synera.cards.client.OrderDetailActivity;
import com.synera.cards.client.OrderHistoryActivity;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.shop.ShopTest;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
/**
 * OrderListFragment as CardPagerAdapter makes it for tab id 6, put into OL1's CardHomeActivity:
 * CardHomeActivity.buildTabs never adds tab 6 (navigateToTab(6) opens ShopList instead). In this
 * package for the fragment's popup and menu items, which the menu's own views open.
 */
public class OrderListTest {
    @Test
    public void productsWithSearchCategoryCheckoutAndHistory() {
        Context context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
        // Fills the provider with the account's cards before the home screen is built for OL1.
        new CardRepository(context, ServerUrls.clientJsonUrl).syncCards();
        Intent intent = new Intent(context, CardHomeActivity.class).putExtra("card_id", "OL1");
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, intent).setup().get();
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString("arg_cardid", "OL1");
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.order_list);
        // Waits for both the full list of 12 and the popup menu, because the category step below
        // dereferences popupMenu.
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() == 12 && fragment.popupMenu != null);

        TextView search = fragment.getView().findViewById(R.id.search);
        search.setText("latte");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would; the empty search
        // that follows restores all products before the category filter is applied.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.waitUntil(() -> ShopTest.rows(list, R.id.item_name).equals(Arrays.asList("Latte", "Matcha latte")));
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        fragment.filterItem.getActionView().performClick();
        // The item id here is the category number plus one, so 3 + 1 = 4 selects that category,
        // and its four products must appear.
        fragment.popupMenu.getMenu().performIdentifierAction(3 + 1, 0); // "Gear", category 3
        AppTest.waitUntil(() -> ShopTest.rows(list, R.id.item_name).equals(
                Arrays.asList("Travel mug", "Pour-over set", "Hand grinder", "Tote bag")));

        // Child 2 is the third row of the filtered list, Hand grinder, and the started intent must
        // carry that product in its "product" extra.
        list.getChildAt(2).performClick();
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Hand grinder", ((Order) product.getSerializableExtra("product")).name);
        fragment.addOrderItem.getActionView().performClick();
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("OL1", checkout.getStringExtra("card_arg"));

        // History is an item on the activity's options menu, not on the fragment's popup.
        shadowOf(home).clickMenuItem(R.id.action_history_order);
        Intent history = shadowOf(home).getNextStartedActivity();
        OrderHistoryActivity orders = Robolectric.buildActivity(OrderHistoryActivity.class, history).setup().get();
        RecyclerView rows = orders.findViewById(R.id.list);
        // The demo account has one past order; its item_click view opens the order's details
        // inside the same activity's container.
        AppTest.waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.item_click).performClick();
        AppTest.waitUntil(() -> "Order ID:1001".equals(title(orders)));
        // Back: the list as it was, and its row opens the order again
        orders.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the top of the container must be the very same RecyclerView instance, so the
        // list was restored rather than rebuilt, and its row must still open the order.
        assertEquals(rows, AppTest.top(orders, R.id.container).findViewById(R.id.list));
        rows.getChildAt(0).findViewById(R.id.item_click).performClick();
        AppTest.waitUntil(() -> "Order ID:1001".equals(title(orders)));
    }

    /**
     * Reads order_title from whatever view is on top of the container and returns null when that
     * view has no such title.
     */
    private static String title(OrderHistoryActivity orders) {
        TextView title = AppTest.top(orders, R.id.container).findViewById(R.id.order_title);
        return title == null ? null : title.getText().toString();
    }
}
