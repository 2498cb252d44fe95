/*
 * Binds or unbinds a plastic number to a card through the inherited api, driven by card_id,
 * plastic, profile and isbind in the first Bundle. The repository's result Bundle is tagged with
 * task "bindplastic" and echoes plastic and isbind so the TaskCallback can tell which request it
 * answers.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class CardBindTask extends BaseApiTask {


    public CardBindTask(Context context, TaskCallback callback) {
        super(context, callback);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground((Bundle[]) params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bundle runInBackground(Bundle... params) {
        Bundle param = params[0];
        String cardId = param.getString("card_id");
        String plastic = param.getString("plastic");
        boolean profile = param.getBoolean("profile");
        Bundle ret = null;
        String source = cardId + ";" + plastic;
        boolean isBind = param.getBoolean("isbind");
        // true calls bindPlasticCard with the profile flag; false calls unbindPlasticCard, which
        // does not receive profile.
        if (isBind) {
            ret = api.bindPlasticCard(cardId, plastic, profile);
        } else {
            ret = api.unbindPlasticCard(cardId, plastic);
        }

        ret.putString("task", "bindplastic");
        ret.putString("plastic", plastic);
        ret.putBoolean("isbind", isBind);
        return ret;
    }



}
