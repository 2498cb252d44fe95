/*
 * Shows the card list in a swipe-to-refresh recycler view whose adapter holds the cards and a
 * category or suggestion filter. The host activity must implement OnCardsSelectedListener, which
 * is checked when the fragment attaches. A pull gesture or a new login starts a sync through
 * CardRepository, and loadCards passes cards into the adapter. The filter lives in categoryId and
 * suggestQuery, which are saved in the bundle and restored in onCreateView. setCategoryId may run
 * before the views exist, so emptyPending holds the empty-list message back until onCreateView,
 * and a top snackbar is shown while the profile is incomplete.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.synera.cards.client.MycardsActivity;
import com.synera.cards.client.adapters.CardListAdapter;
import com.synera.cards.client.loaders.CardlistRefreshTask;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.MyRecyclerView;
import com.synera.cards.megold.R;

import java.util.List;

public class CardlistFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in onCreateView and null before then, which loadCards and setCategoryId check for.
     */
    CardListAdapter adapter;
    MyRecyclerView recyclerView;
    OnCardsSelectedListener listener;
    private View rootView, emptyView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private Snackbar snackbar;
    private SwipeRefreshLayout swipeContainer;
    private Context context;
    public String categoryId, suggestQuery;
    /**
     * Set by setCategoryId when the empty text or progress bar does not exist yet; onCreateView
     * then shows the empty-cards message unless this is a new login.
     */
    boolean emptyPending = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The cast fails here, at attach time, when the host lacks the listener interface, and the
        // new exception names the activity.
        try {
            listener = (OnCardsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCardsSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cardlist, container, false);
        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.fragment_cardlist);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.b_default,
                R.color.b_active_focused,
                R.color.b_active_pressed,
                android.R.color.white);

        progressBar = (ProgressBar) rootView.findViewById(R.id.activity_main_progress);
        recyclerView.setEmptyView(emptyView);
        // After a new login there are no cards yet, so a waiting message is shown and a sync
        // starts at once; otherwise the progress bar is hidden.
        if (CardRepository.isNewLogin(context)) {
            emptyText.setText(R.string.MSG_WAITING);
            onRefresh();
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Applies a category that was set before the views existed; after a new login the waiting
        // message set above is kept instead.
        if (emptyPending && !CardRepository.isNewLogin(context)) {
            progressBar.setVisibility(View.GONE);
            emptyText.setText(R.string.emptycards);
        }

        View listHeaderView = rootView.findViewById(R.id.listHeader);

        adapter = new CardListAdapter(getActivity().getApplicationContext());
        adapter.setFragment(this);

        // Both filters are restored, and when both are non-empty the category filter is applied
        // first and the suggestion filter second.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getString("cat_id");
            suggestQuery = savedInstanceState.getString("suggest");
            if (categoryId != null && categoryId.length() > 0)
                adapter.setFilter(categoryId, null);
            if (suggestQuery != null && suggestQuery.length() > 0)
                adapter.setFilter(null, suggestQuery);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setItemClickListener(new CardItemClickListener(this));
        // The snackbar is shown only while the profile is incomplete; onStart repeats this check
        // each time the fragment starts.
        if (CardUtils.isProfileComplete(context))
            hideSnackbar();
        else
            showOfflineSnackbar();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRefresh() {
        MycardsActivity mainActivity = (MycardsActivity)getActivity();
        // When the activity sets skipRefreshIndicator, the pull spinner is turned off at once
        // while the sync still runs.
        if (mainActivity != null && mainActivity.skipRefreshIndicator)
            hideRefresh();
        // The request time is stored in milliseconds under the lastsync preference before the sync
        // is requested.
        CardUtils.putLongPreference(getActivity(), "lastsync", System.currentTimeMillis());
        new CardRepository(getActivity(), ServerUrls.baseUrl).requestSync();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreateView.
        outState.putString("suggest", suggestQuery);
        outState.putString("cat_id", categoryId);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!CardUtils.isProfileComplete(getActivity())) {
            showOfflineSnackbar();
        }
    }

    /**
     * Does nothing if no snackbar was made yet or it is not showing.
     */
    public void hideSnackbar() {
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
    }

    public void hideRefresh() {
        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);
    }

    /**
     * Has the same effect as hideRefresh.
     */
    public void stopRefresh() {
        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);
    }

    public void showRefresh() {
        if (swipeContainer != null)
            swipeContainer.setRefreshing(true);
    }

    /**
     * Builds a new snackbar on every call and keeps only the latest in the field, so hideSnackbar
     * dismisses that one; rootView must already be inflated.
     */
    public void showOfflineSnackbar() {
        snackbar = Snackbar
                .make(rootView.findViewById(R.id.myCoordinatorLayout), R.string.prevent, Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(android.R.string.ok, new SnackbarOkListener(this));

        View sbView = snackbar.getView();
        sbView.setPadding(0, 0, 0, 0);
        // Changing the position to top
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbView
                .getLayoutParams();
        // Top gravity and full width move the bar from its default bottom place; this works
        // because the bar's layout params belong to the coordinator layout passed to make.
        params.gravity = Gravity.TOP;
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        sbView.setLayoutParams(params);

        // Showing the snackbar
        snackbar.show();
    }

    /**
     * Position 0 replaces the adapter's cards with this page, and any other position appends at
     * that position; calls made before onCreateView are dropped because the adapter is still null.
     */
    public void loadCards(String category, List products, int position) {
        if (adapter != null) {
            if (position == 0) {
                adapter.putCards(category, products);
            }
            else {
                adapter.appendCards(category, products, position);
            }
        }
    }

    /**
     * A null or empty query starts no task; otherwise a CardlistRefreshTask runs the search with
     * this fragment and the given category number.
     */
    public void searchCards(String q, int category) {
        if (q != null && !q.isEmpty()) {
            new CardlistRefreshTask(context, q, this, category).execute(q);
        }
    }

    public void setCategoryId(String id) {
        // Setting a category clears suggestQuery, so only one filter is kept for the saved state.
        categoryId = id;
        if (adapter != null)
            adapter.setFilter(id, null);
        suggestQuery = null;
        // Before onCreateView these views are null, so the message is put off through
        // emptyPending.
        if (emptyText == null || progressBar == null) {
            emptyPending = true;
        }
        else if (!CardRepository.isNewLogin(context)) {
            emptyText.setText(R.string.emptycards);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike searchCards, this also stores the query for the saved state and filters the adapter,
     * and it always searches category 0; the adapter is used without a null check, so this must
     * run after onCreateView.
     */
    public void setSuggestQuery(String q) {
        suggestQuery = q;
        adapter.setFilter(null, q);
        if (q != null && !q.isEmpty()) {
            new CardlistRefreshTask(context, q, this, 0).execute(q);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }
}
