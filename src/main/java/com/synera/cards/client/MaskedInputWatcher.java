/*
 * Text watcher that shows a check icon on the right of a MaskEditText once its raw text is exactly
 * 13 characters long, and removes every compound drawable otherwise. Only onTextChanged does work;
 * the before and after callbacks are empty.
 */
package com.synera.cards.client;

import android.text.Editable;
import android.text.TextWatcher;

import com.synera.cards.megold.R;
import com.santalu.widget.MaskEditText;

public class MaskedInputWatcher implements TextWatcher{

    MaskEditText maskEditText;

    public MaskedInputWatcher(MaskEditText editText) {
        this.maskEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(maskEditText != null) {
            String rawData = maskEditText.getRawText();
            // The raw text is measured, not the displayed masked text, so a length of 12 or 14
            // removes the icon.
            if (rawData != null && rawData.length() == 13) {
                maskEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_pass, 0);
            } else {
                maskEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
