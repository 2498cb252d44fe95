/*
 * Keeps the checkout cart in memory and exposes it as LiveData: order list, total, line count,
 * errors, coupon results and payment options. init must run first, because it records the cart
 * code and Context that the cart tasks use and resets count and total to zero. Quantity changes
 * edit the Order objects held in ordersData in place, recompute the local total with
 * recalculateTotal and send the new quantity to the server through CartUpdateTask. Server cart
 * replies go through applyCartResponse, which replaces the list and total with the server's
 * values. getPaymentMethod and getShipmentMethod resolve the ids stored in the cart against its
 * method lists, and placeOrder sends only when both resolve.
 */
package com.synera.cards.client.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.synera.cards.client.paging.CardDataSourceFactory;
import com.synera.cards.client.tasks.CartItemListener;
import com.synera.cards.client.tasks.CartLoadListener;
import com.synera.cards.client.tasks.CartLoadTask;
import com.synera.cards.client.tasks.CartUpdateListener;
import com.synera.cards.client.tasks.CartUpdateTask;
import com.synera.cards.client.tasks.DetailedCartUpdateTask;
import com.synera.cards.client.tasks.ResultListener;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CheckoutViewModel extends ViewModel implements TaskCallback, ResultListener, CartLoadListener, CartUpdateListener, CartItemListener {
    /**
     * Public and static, set in init; it points to the last initialised instance.
     */
    public static CheckoutViewModel instance;
    private MutableLiveData addressData = new MutableLiveData();
    private String branchId;
    /**
     * Exposed through getCouponData; it receives successful onCartItemUpdated replies and is reset
     * to null by clearCouponResult.
     */
    private MutableLiveData clearCouponData = new MutableLiveData();
    private MutableLiveData countData = new MutableLiveData();
    /**
     * Exposed through getCartReloadData; it holds the Bundle of a UseCoupon result and is cleared
     * by clearCouponSuccess.
     */
    private MutableLiveData couponResultData = new MutableLiveData();
    private String cartCode;
    private Context context;
    private MutableLiveData errorData = new MutableLiveData();
    private Executor executor;
    /**
     * Empty, not null, until a cart loads. After that it takes the cart's currency code, which the
     * totals are shown in.
     */
    private String customerNote = "";
    private MutableLiveData ordersData = new MutableLiveData();
    /**
     * The last successful cart reply. It is null until one arrives, and while it is null the
     * payment and shipment getters and both method-list getters return null.
     */
    private CartUpdateResponse cart;
    /**
     * Built by setup only when branchId is set, and null otherwise.
     */
    CardDataSourceFactory orderPager;
    private MutableLiveData paymentData = new MutableLiveData();
    /**
     * Set by saveNote and sent by placeOrder; it is null if saveNote never ran.
     */
    private String note;
    private MutableLiveData totalData = new MutableLiveData();

    @Override
    public void onReattached() {
    }

    @Override
    public void onTaskCancelled() {
    }

    @Override
    public void onTaskStarted() {
    }

    @Override
    public void onWaiting() {
    }

    /**
     * Increments the first order whose productCode matches, e.g. 2 becomes 3 and 3 is sent. If
     * nothing matches, i stays 0 and quantity 0 is still sent for that code. ordersData must
     * already hold a list, or the iterator call throws.
     */
    public void increaseQuantity(String str) {
        Iterator it = ((List) this.ordersData.getValue()).iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Order order = (Order) it.next();
            if (order.productCode.contentEquals(str)) {
                order.quantity++;
                i = order.quantity;
                break;
            }
        }
        recalculateTotal();
        // The timestamp is in whole seconds. The request starts after recalculateTotal, so the
        // local list and total change before the server answers.
        new CartUpdateTask(this.cartCode, str, i, System.currentTimeMillis() / 1000, this.context, this).execute(new Integer[]{0});
    }

    public void decreaseQuantity(String str) {
        Iterator it = ((List) this.ordersData.getValue()).iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Order order = (Order) it.next();
            // The quantity > 0 check keeps quantities from going below zero; a match already at 0
            // is passed over, and if no other match follows, 0 is sent.
            if (order.productCode.contentEquals(str) && order.quantity > 0) {
                order.quantity--;
                i = order.quantity;
                break;
            }
        }
        // Once an order reaches 0, recalculateTotal drops it from ordersData, e.g. going from 1 to
        // 0 removes the line and lowers the count by one.
        recalculateTotal();
        new CartUpdateTask(this.cartCode, str, i, System.currentTimeMillis() / 1000, this.context, this).execute(new Integer[]{0});
    }

    /**
     * Keeps the note in memory and also persists it in the default SharedPreferences under "Note_"
     * followed by the cart code; commit writes synchronously on the calling thread.
     */
    public void saveNote(String note) {
        this.note = note;
        StringBuilder builder = new StringBuilder("Note_");
        builder.append(this.cartCode);
        String key = builder.toString();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, note);
        edit.commit();
    }

    @Override
    public void onCartLoaded(CartUpdateResponse cartUpdateResponse) {
        applyCartResponse(cartUpdateResponse);
    }

    @Override
    public void onProgress(Bundle bundle) {
    }

    /**
     * Only successful results reach paymentData; on failure it stays unchanged and the message is
     * not used.
     */
    @Override
    public void onResult(boolean success, String message, List list) {
        if (success) {
            this.paymentData.setValue(list);
        }
    }

    /**
     * Expects a Bundle carrying a "task" string, and only "UseCoupon" results are published. A
     * Bundle without "task" gives a null string, and the contentEquals call then throws.
     */
    @Override
    public void onResult(Object result) {
        Bundle bundle = (Bundle) result;
        String string = bundle.getString("task");
        Boolean valueOf = Boolean.valueOf(bundle.getBoolean("status"));
        if (string.contentEquals("UseCoupon")) {
            this.couponResultData.setValue(bundle);
        }
    }

    /**
     * Returns the method whose id equals the cart's paymentMethod. If that does not parse, the
     * default method is used. Returns null when there is no cart, no match or any other error.
     */
    public PaymentMethod getPaymentMethod() {
        try {
            if (this.cart != null) {
                try {
                    // A null or non-numeric paymentMethod makes Integer.valueOf throw
                    // NumberFormatException, which leads to the selected-flag fallback. A parsed
                    // id such as "3" returns the method with id 3, and a parsed id with no match
                    // returns null without trying the fallback.
                    int paymentId = Integer.valueOf(this.cart.paymentMethod);
                    for (PaymentMethod method : (List<PaymentMethod>) this.cart.paymentMethods) {
                        if (method.id == paymentId) {
                            return method;
                        }
                    }
                } catch (Exception unused) {
                    // No usable selected id: fall back to the default method
                    for (PaymentMethod method : (List<PaymentMethod>) this.cart.paymentMethods) {
                        if (method.selected) {
                            return method;
                        }
                    }
                }
            }
            return null;
        } catch (Exception ignored) {
            // Also catches failures inside the fallback loop, such as a null method list, and
            // turns them into null.
            return null;
        }
    }

    /**
     * Same lookup as getPaymentMethod, using shippingMethod and shippingMethods.
     */
    public ShipmentMethod getShipmentMethod() {
        try {
            if (this.cart != null) {
                try {
                    // A null shippingMethod also throws here and takes the fallback path.
                    int shipmentId = Integer.valueOf(this.cart.shippingMethod);
                    for (ShipmentMethod method : (List<ShipmentMethod>) this.cart.shippingMethods) {
                        if (method.id == shipmentId) {
                            return method;
                        }
                    }
                } catch (Exception unused) {
                    // No usable selected id: fall back to the default method
                    for (ShipmentMethod method : (List<ShipmentMethod>) this.cart.shippingMethods) {
                        if (method.selected) {
                            return method;
                        }
                    }
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public LiveData getErrorData() {
        return this.errorData;
    }

    public List getPaymentMethods() {
        CartUpdateResponse cartUpdateResponse = this.cart;
        if (cartUpdateResponse != null) {
            return cartUpdateResponse.paymentMethods;
        }
        return null;
    }

    public List getShipmentMethods() {
        CartUpdateResponse cartUpdateResponse = this.cart;
        if (cartUpdateResponse != null) {
            return cartUpdateResponse.shippingMethods;
        }
        return null;
    }

    public LiveData getTotalData() {
        return this.totalData;
    }

    public LiveData getOrdersData() {
        return this.ordersData;
    }

    public LiveData getCountData() {
        return this.countData;
    }

    /**
     * Returns clearCouponData; the coupon result Bundle is served by getCartReloadData.
     */
    public LiveData getCouponData() {
        return this.clearCouponData;
    }

    public LiveData getCartReloadData() {
        return this.couponResultData;
    }

    public LiveData getAddressData() {
        return this.addressData;
    }

    public String getCustomerNote() {
        return this.customerNote;
    }

    /**
     * Reports code -2 with no message or status.
     */
    public void notifyConnectionError() {
        ApiResult apiResult = new ApiResult();
        apiResult.code = -2;
        this.errorData.setValue(apiResult);
    }

    public void clearCouponResult() {
        this.clearCouponData.setValue(null);
    }

    public void clearCouponSuccess() {
        this.couponResultData.setValue(null);
    }

    /**
     * Reloads the whole cart with this object as the listener; onCartLoaded forwards the reply to
     * applyCartResponse.
     */
    public void loadPaymentOptions() {
        new CartLoadTask(this.cartCode, this.context, this).execute(new Integer[]{0});
    }

    /**
     * Sums quantity times unitPrice over every order and republishes only orders with quantity
     * above 0, so the count is the number of lines, not units. Example: 2 x 1.5 and 0 x 4.0 give
     * total 3.0, one remaining order and count 1. ordersData must already hold a list, because a
     * null value throws.
     */
    public void recalculateTotal() {
        List<Order> value = (List<Order>) this.ordersData.getValue();
        ArrayList arrayList = new ArrayList();
        float f = 0.0f;
        for (Order order : value) {
            int i = order.quantity;
            f += ((float) i) * order.unitPrice;
            if (i > 0) {
                arrayList.add(order);
            }
        }
        this.ordersData.setValue(arrayList);
        this.totalData.setValue(Float.valueOf(f));
        this.countData.setValue(Integer.valueOf(arrayList.size()));
    }

    /**
     * Increments every existing order with the same productCode, or appends the given order with
     * quantity 1 when none matches; the last matched quantity is the one sent. When ordersData is
     * still null, the given order starts the list. In the matched case the passed object is not
     * added and its own quantity is left unchanged.
     */
    public void addOrder(Order order) {
        List<Order> value = (List<Order>) this.ordersData.getValue();
        ArrayList arrayList = new ArrayList();
        int i = 0;
        boolean found = false;
        if (value != null) {
            for (Order existing : value) {
                if (existing.productCode.contentEquals(order.productCode)) {
                    existing.quantity++;
                    i = existing.quantity;
                    found = true;
                }
                arrayList.add(existing);
            }
        }
        if (!found) {
            order.quantity = 1;
            arrayList.add(order);
            i = 1;
        }
        // The request goes out before the list is published; recalculateTotal then derives total
        // and count from that same list.
        new CartUpdateTask(this.cartCode, order.productCode, i, System.currentTimeMillis() / 1000, this.context, this).execute(new Integer[]{0});
        this.ordersData.setValue(arrayList);
        recalculateTotal();
    }

    /**
     * On success this cart becomes the source for the payment and shipping getters. Items are
     * copied into a new list, but the Order objects are the same ones, so quantity edits made
     * later also show in cart.items.
     */
    public void applyCartResponse(CartUpdateResponse cartUpdateResponse) {
        if (cartUpdateResponse.success) {
            this.cart = cartUpdateResponse;
            ArrayList arrayList = new ArrayList();
            if (cartUpdateResponse.items != null) {
                for (Order next : (List<Order>) cartUpdateResponse.items) {
                    arrayList.add(next);
                }
            }
            this.customerNote = cartUpdateResponse.currency;
            this.ordersData.setValue(arrayList);
            // The server's totalPrice is published as given; recalculateTotal is not run here.
            this.totalData.setValue(cartUpdateResponse.totalPrice);
            this.countData.setValue(Integer.valueOf(arrayList.size()));
            return;
        }
        // On failure the previous cart, list and total are kept, and the server's code and message
        // go to errorData with status "0".
        ApiResult apiResult = new ApiResult();
        apiResult.message = cartUpdateResponse.message;
        apiResult.code = cartUpdateResponse.code;
        apiResult.status = "0";
        this.errorData.setValue(apiResult);
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Only changes the in-memory cart and sends nothing; placeOrder reads the id back through
     * getShipmentMethod. Without a loaded cart the call does nothing.
     */
    public void setShipmentId(int i) {
        CartUpdateResponse cartUpdateResponse = this.cart;
        if (cartUpdateResponse != null) {
            cartUpdateResponse.shippingMethod = String.valueOf(i);
        }
    }

    /**
     * Success goes to clearCouponData. A failure with code 123 is reported as code 203 with a
     * fixed message, and any other failure keeps the server's code and message. Both failure paths
     * use status "1", unlike the "0" set by applyCartResponse.
     */
    @Override
    public void onCartItemUpdated(CartUpdateResponse cartUpdateResponse) {
        if (cartUpdateResponse.success) {
            this.clearCouponData.setValue(cartUpdateResponse);
        } else if (cartUpdateResponse.code == 123) {
            ApiResult apiResult = new ApiResult();
            apiResult.code = 203;
            apiResult.message = "network problem";
            apiResult.status = "1";
            this.errorData.setValue(apiResult);
        } else {
            ApiResult otherResult = new ApiResult();
            otherResult.code = cartUpdateResponse.code;
            otherResult.message = cartUpdateResponse.message;
            otherResult.status = "1";
            this.errorData.setValue(otherResult);
        }
    }

    @Override
    public void onCartUpdated(CartUpdateResponse cartUpdateResponse) {
        applyCartResponse(cartUpdateResponse);
    }

    /**
     * Must run before the quantity, note, load and setup methods, which read cartCode, context or
     * branchId set here. postValue is delivered later on the main thread, so it can arrive after
     * setValue, though both values are 0.
     */
    public void init(Context context, String cartCode, String branchId) {
        this.countData.postValue(0);
        this.countData.setValue(0);
        this.totalData.setValue(Float.valueOf(0.0f));
        instance = this;
        this.cartCode = cartCode;
        this.context = context;
        this.branchId = branchId;
        this.addressData.setValue(CardUtils.getSearchHistory(context, this.cartCode));
    }

    /**
     * Same as setShipmentId, for the payment id read back by getPaymentMethod.
     */
    public void setPaymentId(int i) {
        CartUpdateResponse cartUpdateResponse = this.cart;
        if (cartUpdateResponse != null) {
            cartUpdateResponse.paymentMethod = String.valueOf(i);
        }
    }

    /**
     * Uses the given context, not the one from init, and sends the note, both method ids and str.
     * If either method does not resolve, nothing is sent and code 203 with status "1" goes to
     * errorData.
     */
    public void placeOrder(Context context, String str) {
        if (getPaymentMethod() != null && getShipmentMethod() != null) {
            new DetailedCartUpdateTask(this.cartCode, this.note, String.valueOf(getPaymentMethod().id), String.valueOf(getShipmentMethod().id), str, context, this).execute(new Integer[]{0});
            return;
        }
        ApiResult apiResult = new ApiResult();
        apiResult.code = 203;
        apiResult.message = "network problem";
        apiResult.status = "1";
        this.errorData.setValue(apiResult);
    }

    /**
     * Must follow init, which sets branchId and cartCode. Creates a five-thread pool for page
     * fetching and, when a branch is set, a paging source for that cart and branch with pages of
     * 10 and no placeholders.
     */
    public void setup(Context context) {
        this.executor = Executors.newFixedThreadPool(5);
        if (this.branchId != null) {
            this.orderPager = new CardDataSourceFactory(context, this.cartCode, this.branchId);
            new LivePagedListBuilder(this.orderPager, new PagedList.Config.Builder().setEnablePlaceholders(false).setInitialLoadSizeHint(10).setPageSize(10).build()).setFetchExecutor(this.executor).build();
        }
    }

    /**
     * Sets every matching order to 0 and sends quantity 0; recalculateTotal then removes those
     * orders and lowers the count. With a null list, ordersData becomes an empty list and the
     * request is still sent.
     */
    public void clearQuantity(String str) {
        List<Order> value = (List<Order>) this.ordersData.getValue();
        ArrayList arrayList = new ArrayList();
        if (value != null) {
            for (Order order : value) {
                if (order.productCode.contentEquals(str)) {
                    order.quantity = 0;
                }
                arrayList.add(order);
            }
        }
        new CartUpdateTask(this.cartCode, str, 0, System.currentTimeMillis() / 1000, this.context, this).execute(new Integer[]{0});
        this.ordersData.setValue(arrayList);
        recalculateTotal();
    }

    public String getCartCode() {
        return this.cartCode;
    }
}
