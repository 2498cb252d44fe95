/*
 * Keeps the bind button's enabled state in step with the card number field as the user types,
 * reading both the field and the button from the owning activity.
 */
package com.synera.cards.client;

import android.text.Editable;
import android.text.TextWatcher;

class BindPlasticTextWatcher implements TextWatcher {
	final BindPlasticActivity bindPlasticActivity;
	BindPlasticTextWatcher(BindPlasticActivity bindPlasticActivity) {
		this.bindPlasticActivity = bindPlasticActivity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		// Any text enables the button; an empty field disables it only when keepButtonEnabled is
		// false, otherwise the button keeps its current state.
		if (this.bindPlasticActivity.cardNumberInput.length() > 0) {
			bindPlasticActivity.bindButton.setEnabled(true);
		} else if (!bindPlasticActivity.keepButtonEnabled) {
			bindPlasticActivity.bindButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
