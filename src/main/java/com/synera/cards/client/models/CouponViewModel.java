/*
 * Loads a list for one card through LoadCardListTask and exposes it as LiveData. load must be
 * given a context and card id. On success the list is published to results; on failure the last
 * value stays unchanged.
 */
package com.synera.cards.client.models;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.synera.cards.client.tasks.LoadCardListTask;
import com.synera.cards.client.tasks.ResultListener;

import java.util.List;

public class CouponViewModel extends ViewModel implements ResultListener{
    private String cardid;
    private Context context;
    private MutableLiveData results = new MutableLiveData();

    public CouponViewModel() {
        new MutableLiveData();
    }

    @Override
    public void onResult(boolean status, String error, List list) {
        if(status) {
            // setValue works only on the main thread, so this callback must run there.
            results.setValue(list);
        }
    }

    public LiveData getResults(){
        return results;
    }

    public void load(Context ctx, String cardid) {
        this.cardid = cardid;
        this.context = ctx;
        LoadCardListTask task = new LoadCardListTask(context, this, cardid);
        task.execute(0);
    }
}
