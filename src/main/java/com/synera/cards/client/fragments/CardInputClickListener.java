/*
 * Runs when the add-in dialog's positive button is pressed. It checks the ID field and the three
 * card fields of the CardPointFragment, stores them on its usePointTask and starts loader 3 so the
 * point request is sent again with them.
 */
package com.synera.cards.client.fragments;

import android.view.View;

import com.synera.cards.megold.R;

class CardInputClickListener implements View.OnClickListener {
    final PointProductTarget fragment;

    CardInputClickListener(PointProductTarget pointProductTarget) {
        this.fragment = pointProductTarget;
    }

    @Override
    public void onClick(View view) {
        CardPointFragment rewardFragment = fragment.rewardFragment;
        // The raw ID text must be exactly 13 characters; otherwise the field shows an error and
        // nothing is sent.
        if (rewardFragment.thaiIdInput.getRawText() == null || rewardFragment.thaiIdInput.getRawText().isEmpty() || rewardFragment.thaiIdInput.getRawText().length() != 13) {
            rewardFragment.thaiIdInput.setError("Invalid input");
            return;
        }
        // The three card fields need 4, 2 and 4 characters; otherwise passIcon shows the error
        // indicator and the request is not sent.
        if (rewardFragment.creditFirst.length() != 4 || rewardFragment.creditSecond.length() != 2 || rewardFragment.creditThird.length() != 4) {
            rewardFragment.passIcon.setVisibility(View.VISIBLE);
            rewardFragment.passIcon.setImageResource(R.drawable.indicator_input_error);
            return;
        }

        // Example: fields 1234, 56 and 7890 give 1234-56xx-xxxx-7890.
        String pass = String.format("%s-%sxx-xxxx-%s", new Object[]{
                rewardFragment.creditFirst.getText().toString(),
                rewardFragment.creditSecond.getText().toString(),
                rewardFragment.creditThird.getText().toString()
        });

        PointProductTarget usePointTask = rewardFragment.usePointTask;
        usePointTask.pendingUrl = rewardFragment.thaiIdInput.getRawText();
        usePointTask.pendingToken = pass;
        this.fragment.dialog.dismiss();
        // onLoadFinished destroys loader 3, so initLoader builds a new FormLoader here, and
        // onCreateLoader passes pendingUrl and pendingToken to it.
        rewardFragment.getLoaderManager().initLoader(3, null, this.fragment.rewardFragment.usePointTask);
    }
}
