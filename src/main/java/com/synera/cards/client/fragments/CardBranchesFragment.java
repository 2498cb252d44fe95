/*
 * Lists the branches of one card, matched by the card's tags, a page at a time. onCreateView reads
 * the card id and tags from the arguments, gives BranchAdapter an empty list and requests offset 0
 * with no key. loadBranches records the request in loading, loadingOffset and loadingKey, then
 * restarts loader 0 with that offset and key. onCreateLoader builds a PageLoader from those values
 * plus tags. onLoadFinished clears loading, hides the progress view, and either appends the page
 * or marks the last page for the loader's filter.
 */
package com.synera.cards.client.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synera.cards.client.MapActivity;
import com.synera.cards.client.adapters.BranchAdapter;
import com.synera.cards.client.loaders.PageLoader;
import com.synera.cards.client.models.ContactInfo;
import com.synera.cards.client.view.MyRecyclerView;
import com.synera.cards.megold.R;

import java.util.ArrayList;

/**
 * Pages through a card's branches found by its tags, ten at a time through PageLoader. filter
 * switches the list to the branches matching a keyword; tapping a branch opens it on the map.
 */
public class CardBranchesFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {
    private String cardId;
    private String tags;
    private BranchAdapter adapter;
    private View progressView;

    /**
     * These three fields describe the request in flight, and onLoadFinished clears loading.
     */
    private boolean loading = false;
    private int loadingOffset;
    private String loadingKey;

    public static CardBranchesFragment newInstance(String cardId, String tags) {
        CardBranchesFragment fragment = new CardBranchesFragment();
        Bundle args = new Bundle();
        // The keys "cardid" and "tags" must match the ones onCreateView reads back.
        args.putString("cardid", cardId);
        args.putString("tags", tags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_branches, container, false);
        cardId = getArguments().getString("cardid");
        tags = getArguments().getString("tags");
        progressView = rootView.findViewById(R.id.branches_progress);

        MyRecyclerView recyclerView = rootView.findViewById(R.id.branches_list);
        adapter = new BranchAdapter(getActivity(), cardId, new ArrayList<ContactInfo>(), this);
        recyclerView.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Reset so that a recreated view does not see the first request as a duplicate.
        loading = false;
        loadBranches(0, null);
        return rootView;
    }

    /**
     * A null key shows every branch.
     */
    public void filter(String key) {
        adapter.setSelectedKey(key);
    }

    /**
     * Requests the page at offset for key (null for every branch). A request for another page
     * replaces the one still loading; the same request again is ignored.
     */
    public void loadBranches(int offset, String key) {
        // For example, calling loadBranches(10, "cafe") twice before the first result arrives
        // returns early the second time. TextUtils.equals treats two null keys as equal.
        if (loading && offset == loadingOffset && TextUtils.equals(key, loadingKey)) {
            return;
        }
        loading = true;
        loadingOffset = offset;
        loadingKey = key;
        Bundle args = new Bundle();
        args.putInt("offset", offset);
        args.putString("key", key);
        // All pages share loader id 0, so a restart supersedes the earlier load.
        LoaderManager.getInstance(this).restartLoader(0, args, this);
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Every page is searched with the same tags from the arguments.
        return new PageLoader(getActivity(), args.getInt("offset"), args.getString("key"), tags);
    }

    /**
     * An empty page ends paging for its key.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loading = false;
        hideProgress();
        PageLoader pageLoader = (PageLoader) loader;
        ArrayList list = (ArrayList) data;
        // With null data the progress view is still hidden, but the adapter is left unchanged.
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            // The filter comes from the loader, so the result is tied to the key it was requested
            // with, not to the current state.
            adapter.setLastPageLoaded(true, pageLoader.filter);
        } else {
            adapter.addItems(list, pageLoader.filter);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is passed straight to the adapter, and the cast assumes every item is
        // a ContactInfo.
        ContactInfo branch = (ContactInfo) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.putExtra("cardid", cardId);
        intent.putExtra("ooi_arg", branch.id);
        startActivity(intent);
    }
}
