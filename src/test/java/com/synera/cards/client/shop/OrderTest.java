/*
 * Robolectric test of reordering from My orders. The shop's tab 3 lists order 1001, and tapping it
 * starts OrderHistoryActivity for a result. The reorder button there finishes that page with
 * result code 2. The test hands that result back to the shop with receiveResult; the shop then
 * starts CheckoutActivity, whose cart must hold the reordered products.
 */
package com.synera.cards.client.shop;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.AppTest;
import com.synera.cards.client.CheckoutActivity;
import com.synera.cards.client.OrderHistoryActivity;
import com.synera.cards.client.newhome.ShopList;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.synera.cards.client.shop.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OrderTest {
    @Test
    public void myOrdersOpensTheOrderAndReorderFillsTheCart() {
        ShopList shop = ShopTest.openShop();
        shop.findViewById(R.id.create_bar_myorders).performClick();
        // The tab page and its list exist only after the tab is shown, so the wait checks for null
        // as well as the row count.
        AppTest.waitUntil(() -> ShopTest.tabList(shop, 3, R.id.list) != null && ShopTest.tabList(shop, 3, R.id.list).getChildCount() == 1);
        View row = ShopTest.tabList(shop, 3, R.id.list).getChildAt(0);
        assertEquals("Order ID: 1001", text(row, R.id.order_title));
        assertEquals("Completed", text(row, R.id.order_status));
        row.findViewById(R.id.item_click).performClick();

        // The order row starts its page for a result, so the request is taken from the result
        // queue.
        ShadowActivity.IntentForResult request = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(OrderHistoryActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<OrderHistoryActivity> history = Robolectric.buildActivity(OrderHistoryActivity.class, request.intent).setup();
        View page = history.get().findViewById(R.id.container);
        // The detail loads asynchronously; its title has no space after the colon, unlike the list
        // row above.
        AppTest.waitUntil(() -> text(page, R.id.order_title).equals("Order ID:1001"));
        assertEquals("Completed", text(page, R.id.order_status));
        assertEquals("No sugar", text(page, R.id.order_note));
        assertEquals("THB 400", ShopTest.last(page, R.id.total_price).getText().toString());
        page.findViewById(R.id.payment_reorder_button).performClick();
        AppTest.waitUntil(() -> history.get().isFinishing());
        ShadowActivity done = shadowOf(history.get());
        // Code 2 is the result the shop answers by opening the checkout.
        assertEquals(2, done.getResultCode());

        // receiveResult delivers the finished page's code and data to the shop as onActivityResult
        // would receive them.
        shadowOf(shop).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
        Intent checkoutIntent = shadowOf(shop).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkoutIntent.getComponent().getClassName());
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup().get();
        RecyclerView cart = checkout.findViewById(R.id.list);
        // Two products plus the trailing note row; Latte comes back with its ordered quantity of
        // 2.
        AppTest.waitUntil(() -> cart.getChildCount() == 3);
        assertEquals(Arrays.asList("Latte", "House blend 250 g"), Arrays.asList(text(cart.getChildAt(0), R.id.title), text(cart.getChildAt(1), R.id.title)));
        assertEquals("2", text(cart.getChildAt(0), R.id.total_number));
    }
}
