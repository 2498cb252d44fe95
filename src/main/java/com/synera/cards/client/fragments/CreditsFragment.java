/*
 * Lists the credits of one card, with pull-to-refresh, a reconnect button and an empty-state view.
 * onCreateView reads the card id from the arguments and shows the loading panel; CardInfoTask is
 * then started on every onResume, refresh and reconnect, with this fragment as its
 * CardInfoListener. The listener callbacks switch between three panels: the loading or error
 * layout, the list and the empty view. The instance is retained across configuration changes and
 * keeps its attached activity so that error code 252 can show a toast and close that activity.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synera.cards.client.adapters.CreditAdapter;
import com.synera.cards.client.tasks.CardInfoListener;
import com.synera.cards.client.tasks.CardInfoTask;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import java.util.ArrayList;

public class CreditsFragment extends Fragment implements CardInfoListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private CreditAdapter adapter;
    private View emptyView;
    private View reloadLayout;
    private TextView messageView;
    private Button reconnectButton;
    private ProgressBar progressBar;
    private String cardId;
    /**
     * Set in onAttach only when the context is an Activity; onLoadFailed uses it and skips closing
     * when it is null.
     */
    private Activity activity;

    @Override
    public void onRefresh() {
        loadCards();
    }

    /**
     * A fresh task is built on each call because an AsyncTask can only be executed once.
     */
    private void loadCards() {
        AsyncTask task = new CardInfoTask(getContext(), cardId, this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(android.R.attr.data)});
            } else {
                task.execute(new Integer[]{Integer.valueOf(android.R.attr.data)});
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFinished() {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.reloadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStarted() {
        showReload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as the adapter through rotation, while
        // onCreateView still rebinds every view reference.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credits, container, false);
        this.cardId = getArguments().getString("cardid");
        this.recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        this.swipeRefresh.setOnRefreshListener(this);
        RecyclerView listView = this.recyclerView;
        this.reloadLayout = view.findViewById(R.id.reload_layout);
        this.messageView = (TextView) view.findViewById(R.id.reload_msg);
        this.reconnectButton = (Button) view.findViewById(R.id.reload_reconnect);
        this.reconnectButton.setOnClickListener(this);
        this.progressBar = (ProgressBar) view.findViewById(R.id.reload_progress);
        this.emptyView = view.findViewById(R.id.feed_empty);
        // No load is started here; onResume, which follows view creation, starts it.
        showReload();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads, so the list reflects changes made on other
        // screens.
        loadCards();
    }

    @Override
    public void onClick(View v) {
        showReload();
        loadCards();
    }

    private void showReload() {
        this.recyclerView.setVisibility(View.GONE);
        this.reloadLayout.setVisibility(View.VISIBLE);
        this.reconnectButton.setVisibility(View.GONE);
        this.messageView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaded(ArrayList cards) {
        // Results can arrive after the fragment has left its activity; returning early avoids
        // touching a detached fragment.
        if (getActivity() == null) {
            return;
        }
        this.swipeRefresh.setRefreshing(false);
        // An empty result shows only the empty view; a non-empty one creates the adapter on the
        // first call or swaps its items afterwards, and the layout manager and adapter are set
        // again each time.
        if (cards.size() > 0) {
            CreditAdapter creditAdapter = this.adapter;
            if (creditAdapter == null) {
                this.adapter = new CreditAdapter(getContext(), cards, this.cardId);
            } else {
                creditAdapter.setItems(cards);
            }
            this.recyclerView.setVisibility(View.VISIBLE);
            this.reloadLayout.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.GONE);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            this.reloadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFailed(int error, String message) {
        // Any code other than 252 shows the reconnect panel with the message; 252 shows a toast
        // and finishes the stored activity instead, and leaves the panels as they are.
        if (error != 252) {
            this.recyclerView.setVisibility(View.GONE);
            this.reloadLayout.setVisibility(View.VISIBLE);
            this.reconnectButton.setVisibility(View.VISIBLE);
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(message);
            this.progressBar.setVisibility(View.GONE);
            this.swipeRefresh.setRefreshing(false);
            return;
        }
        Activity currentActivity = this.activity;
        if (currentActivity != null) {
            CardUtils.showToast("You are not member of this card.", currentActivity);
            this.activity.finish();
        }
    }
}
