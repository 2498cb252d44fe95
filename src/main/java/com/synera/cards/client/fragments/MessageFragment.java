package com.synera.cards.client.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.CheckMessageTask;
import com.synera.cards.client.tasks.PostSmsTask;
import com.synera.cards.megold.R;

/**
 * Helpdesk chat of one card: the messages stored in msgsUri, oldest first, and a form that sends
 * a message with PostSmsTask (task "postsmsg"). A refresh fetches with CheckMessageTask (task
 * "msg"): from the newest page while lastLoadedId is 0, otherwise the page before lastLoadedId.
 */
public class MessageFragment extends BaseCommentFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutRes(R.layout.fragment_message);
        setItemLayoutRes(R.layout.item_helpdesk_message);
        swapCursor(queryMessages());

        View view = super.onCreateView(inflater, container, savedInstanceState);

        adapter.setPlaceholder(null, R.drawable.ic_helpdesk);
        recyclerView.setStackFromEnd(true);
        recyclerView.setAdapter(adapter);
        sendButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        showRefreshing();
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            // The reply to a sent message is fetched from the newest page.
            lastLoadedId = 0;
            attachTask(new PostSmsTask(context, listener));
            attachAdapter();
        } else if (view == refreshButton) {
            refreshView();
        }
    }

    @Override
    public void onRefresh() {
        showRefreshing();
    }

    @Override
    protected void showRefreshing() {
        super.showRefreshing();

        Bundle ext = new Bundle();
        ext.putString("card_id", cardId);
        ext.putLong("to", lastLoadedId);
        execute(ext, new CheckMessageTask(context, listener));
    }

    @Override
    public void reloadComments() {
        adapter.swapCursor(queryMessages());
    }

    /**
     * Columns in the order the adapter reads them: id, text, time, image and sender type.
     */
    private Cursor queryMessages() {
        return context.getContentResolver().query(
                CardProvider.msgsUri,
                new String[]{"msg_id", "msg", "timestamp", "image", "usertype"},
                "card_id like ?",
                new String[]{cardId},
                "timestamp asc");
    }
}
