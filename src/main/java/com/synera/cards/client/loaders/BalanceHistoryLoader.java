/*
 * Loads a user's point balance and history on a background thread and converts the JSON response
 * into a PageResult. The result is cached in a field, and onStartLoading redelivers it instead of
 * fetching again.
 */
package com.synera.cards.client.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.synera.cards.client.results.ErrorInfo;
import com.synera.cards.client.results.PageResult;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the point balance and history into a PageResult. point holds the current balance, expirePoint
 * holds the expiring points, and each ErrorInfo is one history entry.
 */
public class BalanceHistoryLoader extends AsyncTaskLoader {
    private String accountId;
    private String dateRange;
    private Context context;
    private PageResult balanceHistory;

    public BalanceHistoryLoader(Context context, String accountId, String dateRange) {
        super(context);
        this.context = context;
        this.accountId = accountId;
        this.dateRange = dateRange;
    }

    @Override
    public Object loadInBackground() {
        balanceHistory = new PageResult();
        try {
            CardRepository api = new CardRepository(context, ServerUrls.clientJsonUrl);
            JSONObject response = api.getPoint(accountId, dateRange);

            if(response!=null) {
                // Any code other than 200 marks the result as failed and leaves point, expirePoint
                // and items unset.
                int code = response.getInt("code");
                if (code == 200) {
                    JSONObject jPoint = response.getJSONObject("data");
                    // "data", "now" and "history" are required; if any is missing, getInt or
                    // getJSONArray throws and the outer catch marks the result as failed.
                    int balance = jPoint.getInt("now");
                    JSONArray jHistory = jPoint.getJSONArray("history");
                    int expiring = 0;

                    // The expiring amount is optional; if it is absent or not an int it falls back
                    // to 0, so {"now":120,"expiring":"x"} gives point 120 and expirePoint 0.
                    if (jPoint.has("expiring")) {
                        try {
                            expiring = jPoint.getInt("expiring");
                        } catch (JSONException e) {
                            expiring = 0;
                        }
                    }

                    int size = jHistory.length();
                    List<ErrorInfo> items = new ArrayList(size);
                    balanceHistory.point = balance;
                    balanceHistory.expirePoint = expiring;
                    String sizeLog = "size:" + size;
                    // Fields map as detail=amount, code=at, message=name and title=transaction_id;
                    // a malformed entry throws and fails the whole load.
                    for (int i = 0; i < size; i++) {
                        ErrorInfo item = new ErrorInfo();
                        JSONObject jItem = jHistory.getJSONObject(i);
                        item.detail = jItem.getString("amount");
                        item.code = jItem.getInt("at");
                        item.message = jItem.getString("name");
                        String amount = jItem.getString("balance");
                        item.title = jItem.getString("transaction_id");
                        items.add(item);
                    }
                    String itemsLog = "size:" + items.size();
                    balanceHistory.items = items;
                    balanceHistory.success = true;
                }else{
                    balanceHistory.success = false;
                }
            }else{
                balanceHistory.success = false;
            }
        } catch (Exception e) {
            balanceHistory.success = false;
            e.printStackTrace();
        }
        return balanceHistory;
    }

    @Override
    protected void onStartLoading() {
        if(balanceHistory!=null){
            deliverResult(balanceHistory);
        }else {
            forceLoad();
        }
    }
}
