/*
 * Confirms removal of the card being edited and shows a progress dialog while the removal runs.
 */
package com.synera.cards.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.synera.cards.client.tasks.DeleteCardTask;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

class PhotoCardEditRemoveListener implements DialogInterface.OnClickListener {
	final PhotoCardEdit photoCardEdit;

	PhotoCardEditRemoveListener(PhotoCardEdit f) {
		this.photoCardEdit = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Discard this card
		ProgressDialog progress = ProgressDialog.show(photoCardEdit.context, "", photoCardEdit.context.getResources().getString(
				R.string.activity_photocard_edit_removing_card));
		// Ids starting with TMP are handled entirely here: the card is deleted from the adapter at
		// once, an update broadcast is sent and the editor finishes with result true.
		if (photoCardEdit.cardId.startsWith("TMP")) {
			photoCardEdit.photoAdapter.deleteCard();
			CardUtils.sendBroadcast(photoCardEdit.context, photoCardEdit.context.getResources().getString(
					R.string.action_update_card));
			progress.dismiss();
			photoCardEdit.finishWithResult(true);
		} else {
			// Other cards are deleted by DeleteCardTask; this branch does not dismiss the progress
			// dialog, so it is kept in removeProgress to be dismissed later.
			photoCardEdit.removeProgress = progress;
			new DeleteCardTask(photoCardEdit.context, photoCardEdit.cardId).execute(0);
		}
	}
}
