/*
 * Holds account-screen state as LiveData and refreshes it through background tasks that are given
 * this same object as their listener. init stores the token used by each later request and
 * publishes the instance through a static field, so getInstance returns null until init has run
 * and afterwards returns the most recently initialised instance. Detail results go to
 * customerData, order-detail results to cartData and coupon results to couponData, and a failure
 * of any of these becomes an ApiResult on errorData. The callbacks use setValue, so they must run
 * on the main thread, which AsyncTask's onPostExecute provides for the tasks shown here.
 */
package com.synera.cards.client.models;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.synera.cards.client.tasks.OrderDetailTask;
import com.synera.cards.client.tasks.CouponTask;
import com.synera.cards.client.tasks.DetailTask;
import com.synera.cards.client.tasks.TaskResultListener;

public class AccountViewModel extends ViewModel implements TaskResultListener {
    /**
     * Set by init and read through getInstance, which returns null before any init call.
     */
    private static AccountViewModel instance;
    private MutableLiveData cartData = new MutableLiveData();
    /**
     * Stays null until setCouponCode runs.
     */
    private String couponCode = null;
    private MutableLiveData couponData = new MutableLiveData();
    private MutableLiveData customerData = new MutableLiveData();
    private MutableLiveData errorData = new MutableLiveData();
    private String token;

    public static AccountViewModel getInstance() {
        return instance;
    }

    public void init(Context context, String token) {
        this.token = token;
        instance = this;
        // The token is stored before the first request so that the task and all later calls use
        // it; the reply arrives in onDetailLoaded.
        new DetailTask(token, context, this).execute(new Integer[]{0});
    }

    public LiveData getErrorData() {
        return this.errorData;
    }

    public void fetchCart(Context context) {
        new DetailTask(this.token, context, this).execute(new Integer[]{0});
    }

    public void applyCoupon(Context context, String code) {
        // Sends the given code with the token from init; this object is passed as the task's
        // listener for the reply.
        new CouponTask(context, code, this.token, this).execute(new Integer[]{0});
    }

    public void refresh(Context context) {
        new DetailTask(this.token, context, this).execute(new Integer[]{0});
    }

    /**
     * On failure cartData keeps its previous value, and the server message is wrapped in an
     * ApiResult with code 123 for observers of errorData.
     */
    public void onCartUpdated(CartUpdateResponse cartUpdateResponse) {
        if (cartUpdateResponse.success) {
            this.cartData.setValue(cartUpdateResponse);
            return;
        }
        ApiResult apiResult = new ApiResult();
        apiResult.message = cartUpdateResponse.message;
        apiResult.code = 123;
        this.errorData.setValue(apiResult);
    }

    /**
     * Same failure handling as onCartUpdated, but success goes to couponData instead of cartData.
     */
    public void onCouponUpdated(CartUpdateResponse cartUpdateResponse) {
        if (cartUpdateResponse.success) {
            this.couponData.setValue(cartUpdateResponse);
            return;
        }
        ApiResult apiResult = new ApiResult();
        apiResult.message = cartUpdateResponse.message;
        apiResult.code = 123;
        this.errorData.setValue(apiResult);
    }

    public LiveData getCartData() {
        return this.cartData;
    }

    public LiveData getCustomerData() {
        return this.customerData;
    }

    public LiveData getCouponData() {
        return this.couponData;
    }

    /**
     * Posts an ApiResult with code -2 and no message, so it can be told apart from the 123 used
     * for failures the server reports.
     */
    public void notifyConnectionError() {
        ApiResult apiResult = new ApiResult();
        apiResult.code = -2;
        this.errorData.setValue(apiResult);
    }

    /**
     * Publishes an unsuccessful response so observers of couponData see it instead of the last
     * applied coupon; message and other fields stay at their defaults.
     */
    public void hideCoupon() {
        CartUpdateResponse cartUpdateResponse = new CartUpdateResponse();
        cartUpdateResponse.success = false;
        this.couponData.setValue(cartUpdateResponse);
    }

    /**
     * Resends the code stored by setCouponCode, or null if it was never set; the reply reaches
     * onCartUpdated through OrderDetailTask.
     */
    public void applyCoupon(Context context) {
        new OrderDetailTask(this.token, this.couponCode, context, this).execute(new Integer[]{0});
    }

    public void fetchDetails(Context context) {
        new DetailTask(this.token, context, this).execute(new Integer[]{0});
    }

    public String getToken() {
        return this.token;
    }

    /**
     * On success only the payload is handed to customerData, not the whole TaskResult.
     */
    public void onDetailLoaded(TaskResult taskResult) {
        if (taskResult.success) {
            this.customerData.setValue(taskResult.payload);
            return;
        }
        ApiResult apiResult = new ApiResult();
        apiResult.message = taskResult.message;
        apiResult.code = 123;
        this.errorData.setValue(apiResult);
    }

    /**
     * The code is stored before the request so that later applyCoupon(Context) calls resend the
     * same code.
     */
    public void setCouponCode(String couponCode, Context context) {
        this.couponCode = couponCode;
        new OrderDetailTask(this.token, couponCode, context, this).execute(new Integer[]{0});
    }
}
