package com.synera.cards.client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.synera.cards.client.tasks.BaseApiTask;
import com.synera.cards.client.utils.PhotoDecoder;
import com.synera.cards.megold.R;

/**
 * A feed list with a form below it for posting a message, with an optional image, through the
 * attached task. The layout must hold, besides FeedFragment's views, comment_input (EditText),
 * comment_send, comment_refresh, comment_image (ImageView) and comment_progress.
 */
public class BaseCommentFragment extends FeedFragment {
    protected EditText commentInput;
    public View sendButton;
    protected View refreshButton;
    protected ImageView imagePreview;
    protected View progressView;
    /**
     * Path of the image file sent with the next message, or null for none.
     */
    protected String imagePath;
    /**
     * A photo taken for the next message; its file is deleted when another image replaces it.
     */
    protected PhotoDecoder capturedPhoto;
    /**
     * Longest side, in pixels, of the image preview.
     */
    protected int maxImageSize;
    private BaseApiTask postTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        commentInput = view.findViewById(R.id.comment_input);
        sendButton = view.findViewById(R.id.comment_send);
        refreshButton = view.findViewById(R.id.comment_refresh);
        imagePreview = view.findViewById(R.id.comment_image);
        progressView = view.findViewById(R.id.comment_progress);
        maxImageSize = (int) (96 * density);
        sendButton.setEnabled(false);
        commentInput.addTextChangedListener(new ImagePathWatcher(this));
        return view;
    }

    /**
     * Sets the task that the next post runs; a task runs only once.
     */
    protected void attachTask(BaseApiTask task) {
        postTask = task;
    }

    /**
     * Posts the typed text and the chosen image, as card_id, msg and image, through the attached
     * task. The host re-enables the send button and hides the progress when the result comes.
     */
    protected void attachAdapter() {
        Bundle params = new Bundle();
        params.putString("card_id", cardId);
        params.putString("msg", commentInput.getText().toString());
        params.putString("image", imagePath);
        sendButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        execute(params, postTask);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Empties the form after a post: the text, the image and the keyboard.
     */
    public void resetCommentForm() {
        commentInput.setText("");
        imagePath = null;
        capturedPhoto = null;
        imagePreview.setImageDrawable(null);
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    /**
     * Shows the newest message. The list is newest first.
     */
    public void scrollToLatest() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Re-reads the list from the local database; subclasses query their own table.
     */
    public void reloadComments() {
    }

    @Override
    public void refreshList() {
        reloadComments();
    }

    /**
     * Shows what is stored, then fetches the newest messages.
     */
    public void refreshView() {
        reloadComments();
        onRefresh();
    }
}
