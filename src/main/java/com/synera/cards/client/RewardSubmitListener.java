/*
 * Validates the reward form and starts the pending use request once every field passes.
 */
package com.synera.cards.client;

import android.view.View;

class RewardSubmitListener implements View.OnClickListener {
    final RewardActivity activity;

    RewardSubmitListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The raw ID must have exactly 13 characters; a null or empty value fails before the
        // length check.
        if (activity.thaiIdField.getRawText() == null || activity.thaiIdField.getRawText().isEmpty() || activity.thaiIdField.getRawText().length() != 13) {
            activity.thaiIdField.setError("Invalid input");
        } else if (activity.creditFirst.length() != 4 || activity.creditSecond.length() != 2 || activity.creditThird.length() != 4) {
            activity.passIcon.setVisibility(View.VISIBLE);
            activity.passIcon.setImageResource(com.synera.cards.megold.R.drawable.indicator_input_error);
        } else {
            // The three card parts must be 4, 2 and 4 characters long, and the middle digits are
            // masked: "1234", "56" and "7890" give "1234-56xx-xxxx-7890". Loader 3 is the same
            // loader RewardRetryListener starts.
            String pass = String.format("%s-%sxx-xxxx-%s", activity.creditFirst.getText().toString(), activity.creditSecond.getText().toString(), activity.creditThird.getText().toString());
            activity.pendingUse.cardIdValue = activity.thaiIdField.getRawText();
            activity.pendingUse.cardNumber = pass;
            activity.dialog.dismiss();
            activity.showWaiting();
            activity.getSupportLoaderManager().initLoader(3, null, activity.pendingUse);
        }
    }
}
