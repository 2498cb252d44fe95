/*
 * Keeps an EditText's content shaped to a pattern where '#' is a slot for one letter or digit and
 * every other character is a literal. Each text change runs applyMask. applyMask rebuilds the text
 * against the mask and writes it back with setText, while the updating flag stops the nested
 * onTextChanged from masking again. onTextChanged then places the cursor. The mask comes from
 * setMask or from a layout attribute read at construction, and rawText strips the literals back
 * out by walking mask and text side by side.
 */
package com.santalu.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.synera.cards.megold.R

class MaskEditText: AppCompatEditText {

    private var mask: String? = null
    /**
     * True only while applyMask writes its own result, so the onTextChanged that its setText
     * triggers returns at once.
     */
    private var updating: Boolean = false

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet, R.attr.editTextStyle) {
        applyAttributes(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleRes: Int): super(context, attributeSet, defStyleRes) {
        applyAttributes(context, attributeSet)
    }

    /**
     * Reapplies the new mask to the current text at once; a null or empty mask leaves the text as
     * it is.
     */
    fun setMask(value: String?) {
        mask = value
        applyMask(text)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        if (text.isNullOrEmpty() || updating) return

        applyMask(text)
        val str = this.text ?: return
        if (str.isEmpty()) return

        // Place the cursor after the next filled mask slot
        val strlen = str.length
        // A deletion (more characters removed than added) keeps the cursor at the edit point. A
        // multi-character insert such as a paste, or an edit at or past the end, puts it at the
        // end.
        val selection = when {
            before > count -> start
            count > 1 -> strlen
            strlen <= start -> strlen
            else -> {
                var nextSelection: Int = start + 1
                var found = false
                // Scans from the edit point for the first '#' slot holding a letter or digit, so a
                // literal the mask inserted before the typed character is stepped over; with no
                // match the cursor moves one past start.
                mask?.let { mask ->
                    for (i in start .. strlen - 1) {
                        val maskch = mask[i]
                        val strch = str[i]
                        if (maskch.isMaskChar && strch.isLetterOrDigit()) {
                            nextSelection = i + 1
                            found = true
                            break
                        }
                    }
                }
                if (found) nextSelection else start + 1
            }
        }

        setSelection(selection)
    }

    /**
     * Example: mask "(###) ###" and text "(123) 45" keep only the characters under '#' and give
     * "12345". The result is null when the text or the mask is empty.
     */
    val rawText: String? get() {
        val text = this.text ?: return null
        if (text.isEmpty()) return null
        val mask = this.mask
        if (mask.isNullOrEmpty()) return null
        val strlen = text.length
        var strindex = 0
        return buildString {
            for (i in mask.indices) {
                val maskch = mask[i]
                val strch = if (strindex < strlen) text[strindex] else null
                if (strch != null && maskch.isMaskChar) {
                    append(strch)
                }
                strindex += 1
            }
        }
    }

    private fun applyAttributes(context: Context, attr: AttributeSet?) {
        // Sets the mask only when the layout supplies the attribute; recycle must follow the read
        // to release the typed array.
        attr?.let { attr -> 
            val attributes = context.obtainStyledAttributes(attr, WidgetStyleable.styleableIds)
            if (attributes.hasValue(WidgetStyleable.defaultValue)) {
                val mask = attributes.getString(WidgetStyleable.defaultValue)
                setMask(mask)
            }
            attributes.recycle()
        }
    }

    // Rebuilds the text so it follows the mask; stops once the input is used up
    private fun applyMask(text: CharSequence?){
        text ?: return
        if (text.isEmpty()) return
        val mask = this.mask
        if (mask.isNullOrEmpty()) return

        updating = true
        val updatedStr = buildString {
            val strlen = text.length
            var strindex = 0
            for (i in mask.indices) {
                val maskch = mask[i]
                val strch = if (strindex < strlen) text[strindex] else null

                // Example: mask "(###) ###" with typed "123". '(' is added without consuming
                // input, since '1' differs from it. The three slots take "123", then the input is
                // used up and ')' is never added, giving "(123".
                if (strch != null && maskch.isMaskChar) {
                    if (strch.isLetterOrDigit()) {
                        append(strch)
                        strindex += 1
                    } else {
                        for (k in strindex .. strlen - 1) {
                            val nextch = text[k]
                            if (nextch.isLetterOrDigit()) {
                                append(nextch)
                                strindex = k + 1
                                break
                            }
                        }
                    }
                } else if (strch != null) {
                    append(maskch)
                    // Input that already holds this literal is consumed, so re-masking already
                    // formatted text does not double the literals.
                    if (strch == maskch) {
                        strindex += 1
                    }
                }
            }
        }

        setText(updatedStr)
        updating = false
    }
}

/** A '#' in the mask is a slot for one letter or digit; any other mask character is a literal. */
private val Char.isMaskChar: Boolean get() = this == '#'
