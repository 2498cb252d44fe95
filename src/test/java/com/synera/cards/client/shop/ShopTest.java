/*
 * Robolectric tests of OL1's shop: the home lists, the For you and category tabs, search with its
 * history, the more links that open tag searches, and adding to the cart from a product page.
 * openShop signs in, syncs cards and opens ShopList. tabList finds a tab's page by the tag the
 * pager gives it, and list finds the page in an activity's container. rows and last read text out
 * of the views found. OrderTest calls openShop, tabList and last too. Data loads asynchronously,
 * so every list check waits with AppTest.waitUntil.
 */
package com.synera.cards.client.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.AppTest;
import com.synera.cards.client.OrderDetailActivity;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.newhome.ShopList;
import com.synera.cards.client.newhome.ShopSearch;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ShopTest {
    /** Signed in as demo with the cards synced, OL1's shop opened as CardHomeActivity opens it (tab 6). */
    static ShopList openShop() {
        Context context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
        new CardRepository(context, ServerUrls.clientJsonUrl).syncCards();
        // The card_arg extra names the card whose shop opens.
        Intent intent = new Intent(context, ShopList.class).putExtra("card_arg", "OL1");
        return Robolectric.buildActivity(ShopList.class, intent).setup().get();
    }

    /** The text of each laid-out row's view id, in list order. */
    public static List<String> rows(RecyclerView list, int id) {
        // Only rows currently laid out are read, and each must hold a TextView under this id.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The last view of this id under root (the page's own after any of its rows'). */
    static TextView last(View root, int id) {
        // collect walks the tree depth first, parent before children, so the last match is the
        // latest in tree order. No match makes get(-1) throw IndexOutOfBoundsException.
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return (TextView) found.get(found.size() - 1);
    }

    private static void collect(View v, int id, List<View> found) {
        // The view itself is checked before its children, which gives tree order.
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /** The list of the given id on the shop's tab page. */
    static RecyclerView tabList(ShopList shop, int tab, int id) {
        // The tag follows FragmentPagerAdapter's format, android:switcher:<pager id>:<position>.
        // Null comes back until that page is created and has a view, which is why the waits check
        // for null.
        Fragment page = shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.shop_tab + ":" + tab);
        return page == null || page.getView() == null ? null : page.getView().findViewById(id);
    }

    static RecyclerView list(AppCompatActivity activity, int id) {
        // The same null rule applies to an activity whose page sits in R.id.container, as
        // ShopSearch's does.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return page == null || page.getView() == null ? null : page.getView().findViewById(id);
    }

    @Test
    public void shopHomeShowsHotRecommendedAndAllProducts() {
        ShopList shop = openShop();
        RecyclerView hot = shop.findViewById(R.id.hot_list);
        RecyclerView rec = shop.findViewById(R.id.recommended_list);
        RecyclerView all = shop.findViewById(R.id.all_list);
        // "all" has 12 products: the second page of the server's 10 comes as the grid binds its end.
        AppTest.waitUntil(() -> hot.getChildCount() == 3 && rec.getChildCount() == 2 && all.getChildCount() == 12);
        assertEquals(Arrays.asList("Latte", "Cold brew", "Travel mug"), rows(hot, R.id.item_name));
        assertEquals(Arrays.asList("House blend 250 g", "Pour-over set"), rows(rec, R.id.item_name));
        // Tote bag, the twelfth item, can only have come from the second page.
        assertEquals("Tote bag", rows(all, R.id.item_name).get(11));
        shop.findViewById(R.id.hot_label_more).performClick();
        // The more link opens ShopSearch with the #hot tag as its keyword, under the extra name
        // kerword_arg.
        Intent more = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopSearch.class.getName(), more.getComponent().getClassName());
        assertEquals("#hot", more.getStringExtra("kerword_arg"));
    }

    @Test
    public void forYouTabListsTheForYouProducts() {
        ShopList shop = openShop();
        shop.findViewById(R.id.create_bar_foryou).performClick();
        // For you is tab 1; its page exists only after the tab is selected.
        AppTest.waitUntil(() -> tabList(shop, 1, R.id.list) != null && tabList(shop, 1, R.id.list).getChildCount() == 4);
        assertEquals(Arrays.asList("Latte", "Cold brew", "House blend 250 g", "Pour-over set"),
                rows(tabList(shop, 1, R.id.list), R.id.item_name));
    }

    @Test
    public void categoryTabOpensTheCategorysProducts() {
        ShopList shop = openShop();
        shop.findViewById(R.id.create_bar_category).performClick();
        // The category tab, tab 2, lists three categories. Tapping the second, Beans, opens
        // ShopSearch on that category.
        AppTest.waitUntil(() -> tabList(shop, 2, R.id.list) != null && tabList(shop, 2, R.id.list).getChildCount() == 3);
        RecyclerView cats = tabList(shop, 2, R.id.list);
        assertEquals(Arrays.asList("Drinks", "Beans", "Gear"), rows(cats, R.id.title));
        cats.getChildAt(1).performClick();
        Intent search = shadowOf(shop).getNextStartedActivity();
        ShopSearch beans = Robolectric.buildActivity(ShopSearch.class, search).setup().get();
        AppTest.waitUntil(() -> list(beans, R.id.list) != null && list(beans, R.id.list).getChildCount() == 3);
        assertEquals("Beans", beans.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("House blend 250 g", "Hill beans 250 g", "Decaf 250 g"),
                rows(list(beans, R.id.list), R.id.item_name));
    }

    @Test
    public void searchShowsResultsAndKeepsTheKeywordInTheHistory() {
        // Called only for signing in and syncing; the returned shop is not used.
        openShop();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ShopSearch.class).putExtra("card_arg", "OL1");
        ShopSearch search = Robolectric.buildActivity(ShopSearch.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.msearch)).setText("latte");
        // Idling after setting the text lets anything the edit posted run before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        search.findViewById(R.id.msearch_button).performClick();
        AppTest.waitUntil(() -> list(search, R.id.list) != null && list(search, R.id.list).getChildCount() == 2);
        assertEquals(Arrays.asList("Latte", "Matcha latte"), rows(list(search, R.id.list), R.id.item_name));
        // A second search screen on the same intent reads the saved history, which now holds the
        // keyword.
        ShopSearch again = Robolectric.buildActivity(ShopSearch.class, intent).setup().get();
        RecyclerView history = list(again, R.id.order_list);
        assertEquals(Arrays.asList("latte"), rows(history, R.id.suggest_item));
        // Tapping the history entry runs the same search again.
        history.getChildAt(0).performClick();
        AppTest.waitUntil(() -> list(again, R.id.list) != null && list(again, R.id.list).getChildCount() == 2);
    }

    @Test
    public void moreListsShowTheirTagAndTagsStayOutOfTheHistory() {
        ShopList shop = openShop();
        shop.findViewById(R.id.recommended_label_more).performClick();
        ShopSearch recommended = Robolectric.buildActivity(ShopSearch.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        assertEquals("#recommended", recommended.getSupportActionBar().getTitle());
        AppTest.waitUntil(() -> list(recommended, R.id.list) != null && list(recommended, R.id.list).getChildCount() == 2);
        assertEquals(Arrays.asList("House blend 250 g", "Pour-over set"), rows(list(recommended, R.id.list), R.id.item_name));
        // A result row opens the product page.
        list(recommended, R.id.list).getChildAt(0).performClick();
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(recommended).getNextStartedActivity().getComponent().getClassName());
        // The tag search added nothing to OL1's search history.
        assertEquals(0, CardUtils.getSearchHistory(shop, "OL1").length);

        shop.findViewById(R.id.all_label_more).performClick();
        ShopSearch all = Robolectric.buildActivity(ShopSearch.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // The adapter's item count is checked here rather than laid-out children; it also reaches
        // 12.
        AppTest.waitUntil(() -> list(all, R.id.list) != null && list(all, R.id.list).getAdapter().getItemCount() == 12);
    }

    @Test
    public void productPageAddsToTheCartAndCountsIt() {
        ShopList shop = openShop();
        RecyclerView hot = shop.findViewById(R.id.hot_list);
        AppTest.waitUntil(() -> hot.getChildCount() == 3);
        hot.getChildAt(0).performClick();
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), page.getComponent().getClassName());

        OrderDetailActivity product = Robolectric.buildActivity(OrderDetailActivity.class, page).setup().get();
        assertEquals("Latte", ((TextView) product.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Double shot, fresh milk", ((TextView) product.findViewById(R.id.product_description)).getText().toString());
        TextView badge = product.findViewById(R.id.txtCount);
        // The badge counts products in the cart, so the first add makes it 1.
        product.findViewById(R.id.add_to_cart).performClick();
        AppTest.waitUntil(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        product.findViewById(R.id.add_to_cart).performClick();
        CardRepository repository = new CardRepository(product, ServerUrls.clientJsonUrl);
        // The repository's order 0 is the cart; waiting for quantity 2 confirms the second add
        // reached it.
        AppTest.waitUntil(() -> {
            List items = repository.getOrderDetail("OL1", "0").items;
            return items != null && ((Order) items.get(0)).quantity == 2;
        });
        assertEquals("1", badge.getText().toString()); // one product in the cart
    }
}
