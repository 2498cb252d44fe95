/*
 * Submits a referrer code for a card via api.bindReferrerCode, reading card_id and referer from
 * the first Bundle. The repository's result is returned tagged with task "bindreferer" and echoes
 * the referer so the callback can route it.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class CardReferrerTask extends BaseApiTask {


    public CardReferrerTask(Context context, TaskCallback callback) {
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
        String referer = param.getString("referer");
        Bundle ret = api.bindReferrerCode(cardId, referer);

        ret.putString("task", "bindreferer");
        ret.putString("referer", referer);
        return ret;
    }



}
