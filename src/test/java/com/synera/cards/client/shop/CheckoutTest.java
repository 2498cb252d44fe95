/*
 * Robolectric tests of the checkout for card OL1: editing the cart, the review page, placing an
 * order, going back from the review, an empty cart and a credit payment the server refuses.
 * cartWith signs in as demo, syncs cards and puts products into OL1's cart through
 * CardRepository.updateCart. openCheckout then opens CheckoutActivity on that card, and row and
 * text read the cart rows. Lists load asynchronously, so each step waits with AppTest.waitUntil,
 * and each page change is followed by idling the main looper so the new page is on top. The
 * 3000dp-tall screen lets each list lay out all its rows as children, which getChildAt relies on;
 * OrderTest reuses text.
 */
package com.synera.cards.client.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.AppTest;
import com.synera.cards.client.CheckoutActivity;
import com.synera.cards.client.OrderHistoryActivity;
import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CheckoutTest {
    /** Signed in with the given products (id, amount) in OL1's cart, as the product pages leave it. */
    static CardRepository cartWith(String... items) {
        Context context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
        CardRepository repository = new CardRepository(context, ServerUrls.clientJsonUrl);
        repository.syncCards();
        // Arguments come in id, amount pairs. cartWith("301", "1", "302", "1") calls
        // updateCart("OL1", "301", 1, 0), then updateCart("OL1", "302", 1, 2). An odd count throws
        // at items[i + 1], and with no arguments no updateCart call is made.
        for (int i = 0; i < items.length; i += 2) {
            repository.updateCart("OL1", items[i], Integer.parseInt(items[i + 1]), i);
        }
        return repository;
    }

    static CheckoutActivity openCheckout() {
        // The card_arg extra names the card whose cart opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class).putExtra("card_arg", "OL1");
        return Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The cart row showing this product. */
    static View row(RecyclerView list, String title) {
        // Looks only at laid-out children and returns null when no row has this title.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.title);
            if (name != null && title.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void cartEditsThenReviewPlacesTheOrderAndShowsIt() {
        CardRepository repository = cartWith("301", "1", "302", "1");
        CheckoutActivity checkout = openCheckout();
        RecyclerView list = checkout.findViewById(R.id.list);
        // Two products give three children: the product rows come first, then one more row, the
        // one that holds the note field.
        AppTest.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Latte", text(list.getChildAt(0), R.id.title));

        assertFalse(row(list, "Latte").findViewById(R.id.min_item).isEnabled()); // not below 1
        // Starting from 1, plus, plus, minus takes Latte to 2, then 3, then back to 2. The minus
        // button starts disabled because the quantity is already 1.
        row(list, "Latte").findViewById(R.id.max_item).performClick();
        AppTest.waitUntil(() -> list.getChildCount() == 3 && "2".equals(text(row(list, "Latte"), R.id.total_number)));
        row(list, "Latte").findViewById(R.id.max_item).performClick();
        AppTest.waitUntil(() -> "3".equals(text(row(list, "Latte"), R.id.total_number)));
        row(list, "Latte").findViewById(R.id.min_item).performClick();
        AppTest.waitUntil(() -> "2".equals(text(row(list, "Latte"), R.id.total_number)));
        // Deleting Americano leaves Latte and the note row, so the note field moves to index 1.
        row(list, "Americano").findViewById(R.id.item_delete).performClick();
        AppTest.waitUntil(() -> list.getChildCount() == 2);
        ((EditText) list.getChildAt(1).findViewById(R.id.note_view)).setText("No ice");
        // Order 0 is read back as the cart. Waiting until it has one item means the deletion
        // reached the repository before the quantity is checked.
        AppTest.waitUntil(() -> repository.getOrderDetail("OL1", "0").items.size() == 1);
        assertEquals(2, ((Order) repository.getOrderDetail("OL1", "0").items.get(0)).quantity);

        // Next moves to the review page; idling the main looper lets that page change finish
        // before the page is looked up.
        checkout.findViewById(R.id.paynow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View reviewPage = AppTest.top(checkout, R.id.container);
        RecyclerView review = reviewPage.findViewById(R.id.list);
        // For one product the review list has three children: a row before the product, the
        // product itself, and a footer at index 2 holding the note, payment and shipment.
        AppTest.waitUntil(() -> review.getChildCount() == 3);
        assertEquals("Total: THB 110", text((View) reviewPage.findViewById(R.id.paynow).getParent(), R.id.total_price));
        View footer = review.getChildAt(2);
        assertEquals("No ice", text(footer, R.id.note_review));
        assertEquals("Bank transfer", text(footer, R.id.payment_info));
        assertEquals("Pick up at the shop", text(footer, R.id.shipment_info));
        footer.findViewById(R.id.review_shipment_method).performClick();
        // Picks position 1 of the shipment choices, which the footer then shows as Delivery.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        assertEquals("Delivery", text(footer, R.id.shipment_info));
        ((EditText) footer.findViewById(R.id.shipment_address)).setText("9 Other Street");
        // Pay now on the review page places the order. Success finishes the checkout and starts
        // OrderHistoryActivity with the new order id.
        reviewPage.findViewById(R.id.paynow).performClick();

        AppTest.waitUntil(() -> checkout.isFinishing());
        Intent shown = shadowOf(checkout).getNextStartedActivity();
        assertEquals(OrderHistoryActivity.class.getName(), shown.getComponent().getClassName());
        OrderHistoryActivity order = Robolectric.buildActivity(OrderHistoryActivity.class, shown).setup().get();
        View page = order.findViewById(R.id.container);
        String id = shown.getStringExtra(OrderHistoryActivity.ARG_ORDER_ID);
        // The order page's title has no space after the colon, unlike the My orders row in
        // OrderTest.
        AppTest.waitUntil(() -> text(page, R.id.order_title).equals("Order ID:" + id));
        assertEquals("Waiting for payment", text(page, R.id.order_status));
        assertEquals("Delivery", text(page, R.id.shipment_info));
        assertEquals("9 Other Street", text(page, R.id.order_address));
        assertEquals("No ice", text(page, R.id.order_note));
        // last picks the page's own total, which comes after any per-row total_price in the view
        // tree.
        assertEquals("THB 140", ShopTest.last(page, R.id.total_price).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.payment_reorder_group).getVisibility()); // not completed
    }

    @Test
    public void backFromTheReviewShowsTheCartAsItWasAndNextGoesOnAgain() {
        cartWith("301", "1");
        CheckoutActivity checkout = openCheckout();
        // With one product the cart has two children: the product and the note row.
        View cart = AppTest.top(checkout, R.id.container);
        AppTest.waitUntil(() -> ((RecyclerView) cart.findViewById(R.id.list)).getChildCount() == 2);
        cart.findViewById(R.id.paynow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Review Order", checkout.getSupportActionBar().getTitle());

        // Back returns from the review to the cart page.
        checkout.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The same cart view instance is on top again and visible, titled Cart, with no snackbar
        // message.
        assertEquals(cart, AppTest.top(checkout, R.id.container));
        assertTrue(cart.isShown());
        assertEquals("Cart", checkout.getSupportActionBar().getTitle());
        assertNull(checkout.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));

        // Next again builds the review from the unchanged cart, with Latte at index 1 after the
        // leading row.
        cart.findViewById(R.id.paynow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView review = AppTest.top(checkout, R.id.container).findViewById(R.id.list);
        AppTest.waitUntil(() -> review.getChildCount() == 3);
        assertEquals("Latte", text(review.getChildAt(1), R.id.title));
    }

    @Test
    public void anEmptyCartShowsTheEmptyView() {
        // With no pairs, updateCart is never called, so the checkout finds nothing to list.
        cartWith();
        CheckoutActivity checkout = openCheckout();
        AppTest.waitUntil(() -> checkout.findViewById(R.id.empty).isShown());
        assertEquals(View.GONE, checkout.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void deletingTheLastItemHidesNext() {
        cartWith("301", "1");
        CheckoutActivity checkout = openCheckout();
        RecyclerView list = checkout.findViewById(R.id.list);
        AppTest.waitUntil(() -> list.getChildCount() == 2);
        // Removing the only product empties the cart, which shows the empty view and hides Next.
        row(list, "Latte").findViewById(R.id.item_delete).performClick();
        AppTest.waitUntil(() -> checkout.findViewById(R.id.empty).isShown());
        assertEquals(View.GONE, checkout.findViewById(R.id.paynow).getVisibility());
    }

    @Test
    public void creditPaymentBeyondTheBalanceShowsTheServersMessageAndKeepsTheCart() {
        CardRepository repository = cartWith("311", "1"); // 1200, demo holds 250 credit
        CheckoutActivity checkout = openCheckout();
        RecyclerView list = checkout.findViewById(R.id.list);
        AppTest.waitUntil(() -> list.getChildCount() == 2);
        checkout.findViewById(R.id.paynow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View reviewPage = AppTest.top(checkout, R.id.container);
        RecyclerView review = reviewPage.findViewById(R.id.list);
        AppTest.waitUntil(() -> review.getChildCount() == 3);
        View footer = review.getChildAt(2);
        footer.findViewById(R.id.review_payment_method).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 2);
        assertEquals("Pay with Coffee Credit", text(footer, R.id.payment_info));
        reviewPage.findViewById(R.id.paynow).performClick();

        // Waits for the alert that carries the server's message; the progress dialog shown first
        // does not match.
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Not enough credit".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Payment Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(checkout.isFinishing());
        // The failed payment leaves the cart's item in place.
        assertEquals(1, repository.getOrderDetail("OL1", "0").items.size());
        assertEquals(1, ((List) repository.getOrders("OL1").payload).size()); // only order 1001
    }
}
