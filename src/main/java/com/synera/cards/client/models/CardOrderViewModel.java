/*
 * Holds one card's cart, product list, saved search notes and a paged order list, all exposed as
 * LiveData for the screen to observe. init must run first: it stores the context and card id,
 * loads the saved notes, creates the fetch executor and builds the paged list. setFilter and
 * setSearchText swap in a freshly built paged list. Cart changes come from addToCart, which
 * updates the list locally and starts a CartUpdateTask. Task callbacks publish through setValue,
 * which works only on the main thread, and failures become ApiResult values on errorEvent.
 */
package com.synera.cards.client.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.lifecycle.LifecycleOwner;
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
import com.synera.cards.client.tasks.FindOrderTask;
import com.synera.cards.client.tasks.LoadCardListTask;
import com.synera.cards.client.tasks.OrderCheckCallback;
import com.synera.cards.client.tasks.ResultListener;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import helpers.StringUtils;

public class CardOrderViewModel extends ViewModel implements TaskCallback, ResultListener, CartLoadListener, CartUpdateListener, CartItemListener {
    private String cardId;
    private Context context;
    private Executor fetchExecutor;
    /**
     * Replaced by every rebuild, so observers of the old instance must be removed by the caller's
     * owner.
     */
    private LiveData pagedOrders;
    private String cardName;

    /**
     * A new factory is built each time so the current statusFilter goes in as the keyword and
     * searchText as the category id. Both are skipped while null. Pages hold 10 items with no
     * placeholders, and the first load also asks for 10. Loading runs on fetchExecutor, which init
     * creates before this is first called.
     */
    private LiveData buildPagedList() {
        pagedSource = new CardDataSourceFactory(context, cardId, cardName);
        if(statusFilter!=null){
            pagedSource.setKeyword(statusFilter);
        }
        if(searchText!=null){
            pagedSource.setCategoryId(searchText);
        }
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(10)
                .setPageSize(10).build();
        LiveData pagedOrders = (new LivePagedListBuilder(pagedSource, config)).setFetchExecutor(fetchExecutor)
                .build();
        return pagedOrders;
    }

    @Override
    public void onResult(Object result) {
        // Only results tagged "UseCoupon" are published; results from other tasks are ignored.
        Bundle bn = (Bundle) result;
        String task = bn.getString("task");
        Boolean status = bn.getBoolean("status");
        if (task.contentEquals("UseCoupon")) {
            couponResult.setValue(bn);
        }
    }

    public LiveData getErrors(){
        return errorEvent;
    }

    @Override
    public void onCartItemUpdated(final CartUpdateResponse response) {
        // A success is passed on whole to cartResponse; failures go to errorEvent with status "1".
        if(response.success)
        cartResponse.setValue(response);
        else {
            // Code 123 is reported as code 203 with a fixed message; any other failure keeps its
            // own code and message.
            if(response.code == 123) {//NO network
                ApiResult result = new ApiResult();
                result.code = 203;
                result.message = "network problem";
                result.status = "1";
                errorEvent.setValue(result);
            }
            else{
                ApiResult result = new ApiResult();
                result.code = response.code;
                result.message = response.message;
                result.status = "1";
                errorEvent.setValue(result);
            }
        }
    }

    /**
     * Latest factory from buildPagedList, kept so invalidateSource can reach the current source.
     */
    CardDataSourceFactory pagedSource;

    /**
     * On success the items are copied into a new list, the total is rounded to the nearest integer
     * (12.5 becomes 13), and the count is the number of entries, not the sum of quantities: two
     * lines with quantities 3 and 1 give a count of 2. A failure is sent to errorEvent with status
     * "0".
     */
    public void applyCartResponse(CartUpdateResponse response){
        if(response.success) {
            //success;
            List<Order> list = new ArrayList<>();
            if (response.items != null) {
                for (Order item : response.items) {
                    list.add(item);
                    int count = item.quantity;
                }
            }

            String totalText = response.currency;
            orderList.setValue(list);
            totalPrice.setValue(Math.round(response.totalPrice));
            orderCount.setValue(list.size());
        }
        else {
            ApiResult result = new ApiResult();
            result.message = response.message;
            result.code = response.code;
            result.status = "0";
            errorEvent.setValue(result);
        }
    }

    /**
     * Current cart lines; addToCart reads and replaces this list.
     */
    private MutableLiveData<List<Order>> orderList = new MutableLiveData<>();

    /**
     * Number of distinct cart lines, not total quantity.
     */
    private MutableLiveData<Integer> orderCount = new MutableLiveData<>();

    private MutableLiveData<Integer> totalPrice = new MutableLiveData<>();

    private MutableLiveData<Bundle> couponResult = new MutableLiveData<>();

    private MutableLiveData<CartUpdateResponse> cartResponse = new MutableLiveData<>();

    /**
     * Null means no search text; it is passed to the data source as the category id.
     */
    private String searchText = null;

    /**
     * Null means no filter yet; once set by setFilter it is never cleared back to null.
     */
    private String statusFilter = null;

    /**
     * Filled from the list loaded by loadOrders, on success only.
     */
    private MutableLiveData<List<Order>> productList = new MutableLiveData<>();

    /**
     * Search history for this card, reloaded after each filter that is recorded.
     */
    private MutableLiveData<String[]> savedNotes = new MutableLiveData<>();

    public LiveData getProducts() {
        return productList;
    }


    /**
     * Receives an ApiResult for every failure reported by this view model.
     */
    private MutableLiveData<ApiResult> errorEvent = new MutableLiveData<>();
    public LiveData getTotal() {
        return totalPrice;
    }
    public LiveData<Integer> getCount() {
        return orderCount;
    }
    public LiveData getNotes() {
        return savedNotes;
    }

    /**
     * Publishes code -2, leaving message and status null.
     */
    public void reportFailure(){
        ApiResult result = new ApiResult();
        result.code = -2;
        errorEvent.setValue(result);
    }

    public CardOrderViewModel() {
        super();
    }

    /**
     * Does nothing before init has built a factory.
     */
    public void invalidateSource() {
        if (pagedSource != null)
            pagedSource.invalidateSource();
    }

    public void loadCards() {
        // cardId and context come from init, so this must run after it.
        CartLoadTask task = new CartLoadTask(cardId, context, this);
        task.execute(0);
    }

    public void loadOrders(){
        // Passes this view model as the listener; a successful result fills productList.
        LoadCardListTask task = new LoadCardListTask(this.context , this, this.cardId);
        task.execute(0);
    }

    /**
     * Must be called before setFilter, setSearchText or getPagedOrders, since they use the
     * pagedOrders built here. Each call resets count and total to 0. The first call creates a
     * 5-thread pool that later calls reuse.
     */
    public void init(Context ctx, String cardId, String cardname) {
        orderCount.postValue(0);
        orderCount.setValue(0);
        totalPrice.setValue(0);
        this.cardId = cardId;
        this.context = ctx;
        this.cardName = cardname;
        String storename = StringUtils.concat("Note_", cardId);
        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(ctx);
        String existing = sp.getString(storename, "");
        // Notes are keyed by card id, so each card keeps its own history.
        savedNotes.setValue(CardUtils.getSearchHistory(ctx, cardId));
        // The executor is created once and kept across later init calls; onCleared shuts it down.
        if (fetchExecutor == null)
            fetchExecutor = Executors.newFixedThreadPool(5);
        pagedOrders = buildPagedList();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The field is typed as Executor, so the cast is guarded; shutdown lets running fetches
        // finish but accepts no new ones.
        if (fetchExecutor instanceof ExecutorService)
            ((ExecutorService) fetchExecutor).shutdown();
    }
    /**
     * Rebuilds only when the value really changes. With a filter already set, any different
     * non-null value, even an empty one, is applied, but only a non-empty one is added to history.
     * With no filter yet, only a non-empty value is applied. Null input or the same value does
     * nothing: "A" then "A" leaves the list as it is.
     */
    public void setFilter(LifecycleOwner owner, String placeid){
        if(statusFilter != null && placeid != null && !statusFilter.contentEquals(placeid)){
            statusFilter = placeid;
            pagedOrders.removeObservers(owner);
            pagedOrders = buildPagedList();
            if(context != null && !placeid.isEmpty()) {
                CardUtils.addSearchHistory(context, cardId, placeid);
                savedNotes.setValue(CardUtils.getSearchHistory(context, cardId));
            }
        }
        else if(statusFilter == null && placeid!=null && !placeid.isEmpty()) {
            statusFilter = placeid;
            pagedOrders.removeObservers(owner);
            pagedOrders = buildPagedList();
            // Unlike the first branch, context is not checked here.
            CardUtils.addSearchHistory(context, cardId, placeid);
            savedNotes.setValue(CardUtils.getSearchHistory(context, cardId));
        }
    }

    public void setSearchText(LifecycleOwner owner, String text){
        // Always rebuilds, even for the same text; null removes the category from the next source.
        this.searchText = text;
        pagedOrders.removeObservers(owner);
        pagedOrders = buildPagedList();
    }

    /**
     * Returns the current instance only; after setFilter or setSearchText, callers must fetch it
     * again and observe the new one.
     */
    public LiveData<List<Order>> getPagedOrders() {
        return pagedOrders;
    }

    public void fetchDetail(final Context ctx, String orderCode, OrderCheckCallback callback) {
        // Uses the ctx given here rather than the context stored by init.
        FindOrderTask findtask = new FindOrderTask(ctx, callback, cardId, orderCode);
        findtask.execute(0);
    }

    /**
     * A line with a matching productCode has its quantity raised by one in place, in the existing
     * Order object. Otherwise the item is added with quantity 1. The new quantity is sent with a
     * timestamp in seconds, and the local list is updated at once without waiting for the task.
     * The total sums quantity × unitPrice and truncates at each step: one line of 3 at 3.5 gives
     * 10, not 10.5. Lines whose quantity is not above zero are dropped. productCode must be
     * non-null for contentEquals.
     */
    public void addToCart(Order item){
        List<Order> list = orderList.getValue();

        int total = 0;
        int count = 0;
        boolean exists = false;
        List<Order> newlist = new ArrayList<>();
        if(list!=null){
            for(Order it : list){
                if(it.productCode.contentEquals(item.productCode)){
                    it.quantity = it.quantity + 1;
                    count = it.quantity;
                    exists = true;
                }
                newlist.add(it);
            }
        }
        if(!exists){
            count = 1;
            item.quantity = 1;
            newlist.add(item);
        }
        CartUpdateTask task = new CartUpdateTask(cardId, item.productCode, count, System.currentTimeMillis()/1000, context,this);
        task.execute(0);
        orderList.setValue(newlist);
        list = orderList.getValue();
        newlist = new ArrayList<>();
        for(Order it : list){
            count = it.quantity;
            total = (int)(count*it.unitPrice + total);
            if(count>0)
                newlist.add(it);
        }
        orderList.setValue(newlist);
        totalPrice.setValue(total);
        orderCount.setValue(newlist.size());

    }

    /**
     * Progress, waiting, start, cancel and reattach notifications are ignored.
     */
    @Override
    public void onProgress(Bundle data) {

    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onTaskCancelled() {

    }

    @Override
    public void onResult(boolean status, String jsonResult, List products) {
        // A failed load leaves the previous product list in place.
        if(status) {
            productList.setValue(products);
        }
    }

    @Override
    public void onReattached() {

    }

    /**
     * Loads and updates of the cart are both handled by applyCartResponse.
     */
    @Override
    public void onCartLoaded(CartUpdateResponse response) {
        applyCartResponse(response);
    }

    @Override
    public void onCartUpdated(CartUpdateResponse response) {
        applyCartResponse(response);
    }
}
