/*
 * Watches BaseCommentFragment's comment input. It enables the send button while there is text.
 * When the text is a file URL pointing to an existing file, it takes that file as the image, shows
 * a scaled preview, deletes the file of any earlier captured photo and clears the input.
 */
package com.synera.cards.client.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;

import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.PhotoDecoder;

class ImagePathWatcher implements TextWatcher {
    final BaseCommentFragment host;
    ImagePathWatcher(BaseCommentFragment host) {
        this.host = host;
    }
    @Override
    public void afterTextChanged(Editable s) {
        String textUrl = host.commentInput.getText().toString();
        //enable/disable post button
        host.sendButton.setEnabled(host.commentInput.getText() != null && textUrl.length() > 0);
        if (textUrl.startsWith("file")) {
            textUrl = textUrl.replace("file:///", "/");
            File f = new File(textUrl);
            if (f.exists()) {
                host.imagePath = textUrl;
                host.imagePreview.setImageBitmap(PhotoDecoder.decodeFileScaled(host.context, host.imagePath, host.maxImageSize));
                if (host.capturedPhoto != null) {
                    CardUtils.deleteFile(host.capturedPhoto.getSavedPath());
                }
                host.capturedPhoto = null;
                // Clearing the input fires this watcher again, and the empty text then disables
                // the send button.
                host.commentInput.setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
}
