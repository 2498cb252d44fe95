/*
 * Cuts its text after layout to a set number of lines, four after every setText, and ends it with
 * the readmore string as a light gray clickable label. setCollapsedLines registers a one-shot
 * global layout listener. onGlobalLayout then reads the laid-out lines, stores the uncut text in
 * fullText, sets the shortened text, and styles the label through buildReadMoreSpans.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.synera.cards.megold.R;

public class LoadmoreTextView extends AppCompatTextView implements ViewTreeObserver.OnGlobalLayoutListener {
    private int collapsedLines;
    /**
     * The whole text, kept when it is cut so that ReadMoreSpan can put it back.
     */
    CharSequence fullText;

    public LoadmoreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LoadmoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCollapsedLines(int lines) {
        collapsedLines = lines;
        // Each call adds one more listener, and onGlobalLayout removes it on its first run.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        String extraText = getContext().getString(R.string.readmore);
        // The listener is removed first because the setText calls below re-register it through
        // setCollapsedLines, so another pass runs on the new layout and stops once the text fits.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int visibleLines = getLineCount();
        // First case: the text runs past the line limit.
        if (collapsedLines > 0 && getLineCount() > collapsedLines) {
            // This is the index just past the last character of the final kept line.
            final int lineEndIndex = getLayout().getLineEnd(collapsedLines - 1);
            if (!getText().toString().isEmpty()) {
                // Backs off extraText.length() - 1 characters so the label fits: with line end 120
                // and a 9-character label it keeps 112 characters, then a space and the label.
                // Math.max keeps the end at or above zero.
                String text = getText().subSequence(0, Math.max(0, lineEndIndex - extraText.length() + 1)) + " " + extraText;
                fullText = getText();
                setText(text);
                // The span is only clickable when LinkMovementMethod is set.
                setMovementMethod(LinkMovementMethod.getInstance());
                setText(
                        buildReadMoreSpans(getText().toString(), extraText),
                        BufferType.SPANNABLE);
            }
        } else if (collapsedLines == visibleLines) {
            if (getLayout().getEllipsisCount(visibleLines - 1) > 0) {
                final int lineEndIndex = getLayout().getLineEnd(
                        collapsedLines - 1);
                String text = getText()
                        .subSequence(0, Math.max(0, lineEndIndex - extraText.length() + 1))
                        + " " + extraText;
                fullText = getText();
                setText(text);
                setMovementMethod(LinkMovementMethod.getInstance());
                setText(
                        buildReadMoreSpans(getText().toString(), extraText),
                        BufferType.SPANNABLE);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Every text change, including the ones made inside onGlobalLayout, arms a new cut at four
        // lines.
        setCollapsedLines(4 );
    }

    private SpannableStringBuilder buildReadMoreSpans(String text, String extraText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The spans go on the first occurrence of the label in the text.
        if (text.contains(extraText)) {
            ssb.setSpan(new ReadMoreSpan(LoadmoreTextView.this),
                    text.indexOf(extraText), text.indexOf(extraText)
                            + extraText.length(),
                    0);
            // A factor of 1f leaves the label's size unchanged.
            ssb.setSpan(new RelativeSizeSpan(1f), text.indexOf(extraText), text.indexOf(extraText) + extraText.length(), 0);
            ssb.setSpan(new ForegroundColorSpan(Color.LTGRAY), text.indexOf(extraText), text.indexOf(extraText) + extraText.length(), 0);
        }
        return ssb;
    }
}
