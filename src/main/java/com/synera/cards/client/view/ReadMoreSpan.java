package com.synera.cards.client.view;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The tappable "read more" ending of a cut LoadmoreTextView. A tap puts the whole text back and
 * turns the cutting off until the next text is set.
 */
class ReadMoreSpan extends ClickableSpan {
    final LoadmoreTextView textView;

    ReadMoreSpan(LoadmoreTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onClick(View widget) {
        textView.setText(textView.fullText);
        textView.setCollapsedLines(0);
    }
}
