/*
 * Looks up a usage URL for a coupon id and returns it in a Bundle under "data", tagged with task
 * "getcouponusage".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class CouponUsageTask extends BaseApiTask {


    public CouponUsageTask(Context context, TaskCallback callback) {
        super(context, callback);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground((Bundle[]) params);
    }

    @Override
    protected void onPreExecute() {
        // Builds a fresh CardRepository on the UI thread before super.onPreExecute, replacing the
        // inherited api so that runInBackground uses one bound to ServerUrls.clientJsonUrl.
        api = new CardRepository(context, ServerUrls.clientJsonUrl);
        super.onPreExecute();
    }

    @Override
    protected Bundle runInBackground(Bundle... params) {
        Bundle p = params[0];
        String couponId = p.getString("coupon_id");
        Bundle b = new Bundle();
        b.putString("data", api.getCouponUsageUrl(couponId));
        b.putString("task","getcouponusage");
        return b;
    }



}
