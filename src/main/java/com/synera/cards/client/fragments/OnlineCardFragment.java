/*
 * Lists store cards through CardsPageLoader instances run by the LoaderManager, either as the full
 * list paged by offset or as a nearby list. reloadList starts a fresh first-page load under a new
 * loaderId. onLoadFinished then builds the adapter, and the adapter's bind calls ask for later
 * pages, while loadNearby runs a second loader under a separate id. The loading flag serialises
 * these requests, because bind and loadNearby do nothing while it is set. Subscription callbacks
 * show a progress dialog, start payment or SMS confirmation, and mark cards as subscribed in the
 * adapter, including after CardHomeActivity returns from openCard.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.StoreActivity;
import com.synera.cards.client.adapters.OnlineCardsAdapter;
import com.synera.cards.client.adapters.PositionBinder;
import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.LocationCallback;
import com.synera.cards.client.view.MyRecyclerView;
import com.synera.cards.megold.R;

import java.util.ArrayList;

import helpers.StringUtils;

public class OnlineCardFragment extends Fragment implements LoaderManager.LoaderCallbacks, PositionBinder,
        SubscribeListener, LocationCallback {
    MyRecyclerView recyclerView;
    OnlineCardsAdapter adapter;
    private Context context;
    LoaderManager loaderManager;
    /**
     * True while a load is outstanding or after a failed load; it gates bind and loadNearby.
     */
    boolean loading = false;
    int offset = 0;
    /**
     * Sort value passed to every CardsPageLoader; nothing here changes it.
     */
    String sort = "0";
    /**
     * Chooses the callbacks reloadList uses, and turns off offset paging in bind when set.
     */
    boolean nearMode = true;
    private ProgressDialog progressDialog;
    /**
     * Counter for the main list loader; reloadList destroys the current id and moves to the next
     * one.
     */
    int loaderId = 0;
    private String keyword = null;
    OnlineCardFragment self;

    private View progressLayout;
    private View listProgress;
    private View errorView;
    private View reconnectView;
    /**
     * Set by loadNearby; afterwards onLoadFinished skips appending paged results, and
     * onCreateLoader builds nearby loaders with nearMode false.
     */
    boolean nearSearch = false;
    int nearLoaderId = 0;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button reconnectButton;

    /**
     * Shows the footer spinner and hides its error and retry views; it does nothing until the
     * footer has been inflated.
     */
    final void showListProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            if (reconnectView != null) {
                reconnectView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }
            if (listProgress != null)
                listProgress.setVisibility(View.VISIBLE);
        }
    }

    public void applyFilter(String state) {
        if (adapter != null) {
            adapter.updateCardState(state, false, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 is the one openCard uses; a returned cardid is treated like a
        // successful subscription with no unit.
        if (requestCode == 200 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                onSubscribeSucceeded(bundle.getString("cardid"), "");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The cast only checks that the host implements FragmentCallback, so a wrong host fails at
        // attach time; the result is not kept.
        try {
            FragmentCallback ignored = (FragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnlineCardListener");
        }
    }

    /**
     * on activity/fragment creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        // The bundle must be non-null. Every call site here passes one.
        // A non-empty "near" entry marks the nearby request, which always starts at offset 0.
        // While nearSearch is set, it is built with nearMode false.
        if (!bundle.getString("near", "").isEmpty()) {
            if (nearSearch) {
                return new com.synera.cards.client.loaders.CardsPageLoader(getActivity(), 0, bundle.getString("keyword"), sort, false);
            }
            return new com.synera.cards.client.loaders.CardsPageLoader(getActivity(), 0, bundle.getString("keyword"), sort, nearMode);
        }
        return new com.synera.cards.client.loaders.CardsPageLoader(getActivity(), bundle.getInt("offset"), bundle.getString("keyword"), sort, nearMode);
    }    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store, container, false);
        // Retained across configuration changes, so loaderId, adapter and mode survive activity
        // recreation.
        setRetainInstance(true);

        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.fragment_onlinecard);
        // Footer views are inflated with the list as parent for layout parameters, but are not
        // attached here.
        progressLayout = inflater.inflate(R.layout.list_progress, recyclerView, false);
        listProgress = progressLayout.findViewById(R.id.list_progress);
        errorView = progressLayout.findViewById(R.id.list_error);
        reconnectView = progressLayout.findViewById(R.id.activity_onlinecard_reconnect);
        reconnectView.setOnClickListener(new ClearSearchClickListener(this));

        self = this;
        progressBar = (ProgressBar) rootView.findViewById(R.id.activity_store_progress);
        messageView = (TextView) rootView.findViewById(R.id.activity_store_msg);
        reconnectButton = (Button) rootView.findViewById(R.id.activity_store_reconnect);
        reconnectButton.setOnClickListener(new SearchClickListener(this));

        // loaderManager must be set before reloadList runs, because reloadList uses it without a
        // null check.
        if (loaderManager == null)
            loaderManager = getLoaderManager();

        recyclerView.setItemClickListener(new ShopItemClickListener(this));
        reloadList();
        return rootView;
    }
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList datas = (ArrayList) data;
        // Results that arrive when no load is outstanding are dropped.
        if (loading) {
            loading = false;
            // An installed adapter means this is a later page; results while nearSearch is set are
            // not appended here.
            if (adapter != null && recyclerView.getAdapter() == adapter) {

                if (!nearSearch) {
                    setViewState(1);
                    recyclerView.setVisibility(View.VISIBLE);
                    setResults(datas, ((com.synera.cards.client.loaders.CardsPageLoader) loader).keyword);
                }

            } else {
                if (datas != null) {
                    setViewState(1);
                    recyclerView.setVisibility(View.VISIBLE);
                    // For the first page the adapter is built, and when the stored latitude is
                    // below 900.0 the nearby search follows; loading was cleared above, so
                    // loadNearby can go ahead.
                    adapter = new OnlineCardsAdapter(getActivity(), datas, this, this, nearMode);
                    recyclerView.setAdapter(adapter);
                    if (CardUtils.getLatitude(getContext()) < 900.0)
                        loadNearby();
                } else {
                    // A failed first page leaves loading set, so no paging or nearby load starts
                    // until reloadList; with no adapter the loader is reset and the message and
                    // retry button appear.
                    loading = true;
                    if (adapter == null) {
                        loader.reset();
                    }
                    setViewState(2);
                }
            }
        }
    }  @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.closePayment();
        }
    }
    public boolean isNearMode() {
        return nearMode;
    }

    public void loadNearby() {
        // Runs only in nearMode and only when no other load is outstanding.
        if (nearMode && !loading) {
            loading = true;
            nearSearch = true;

            Bundle bundle = StringUtils.bundleOf("near", "yo");

            if (recyclerView != null) {
                showListProgress();
            }
            if (loaderManager == null)
                loaderManager = getLoaderManager();
            // The previous nearby loader is destroyed so that initLoader builds a new one instead
            // of returning the old result.
            if (nearLoaderId != 0)
                loaderManager.destroyLoader(nearLoaderId);
            // Offset from the list loader's id so the two never share it: loaderId 3 gives 10003.
            nearLoaderId = loaderId + 10000;
            loaderManager.initLoader(nearLoaderId, bundle, new TopThreeLoaderCallbacks(this));
        }
    }

    public void reloadList() {
        // Clearing the adapter makes onLoadFinished treat the next result as a first page.
        adapter = null;

        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        reconnectButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loading = true;
        Bundle bundle = new Bundle();
        bundle.putString("keyword", this.keyword);
        bundle.putInt("offset", 0);
        // The first call (loaderId 0) destroys nothing and uses id 1; each later call destroys the
        // current id before moving to the next.
        if (loaderId != 0) {
            loaderManager.destroyLoader(loaderId);
        }
        loaderId++;
        // In nearMode, ProductLoaderCallbacks handles the results instead of this fragment.
        if (nearMode) {
            loaderManager.initLoader(loaderId, bundle, new ProductLoaderCallbacks(this, getActivity(), this));

        } else
            loaderManager.initLoader(loaderId, bundle, this);
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (adapter != null)
            adapter.setCategory(keyword);
    }


    public void applyNearFilter(String query) {
        if (adapter != null) {
            adapter.updateCardState(query, true, 2);
        }
    }

    /**
     * 0 shows the spinner and 1 shows the list. 2 shows the message and retry button only while no
     * adapter exists, so a failed later page keeps the list visible; other values do nothing.
     */
    public void setViewState(int viewState) {
        switch (viewState) {
            case 0:
                progressBar.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                break;

            case 1:
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                reconnectButton.setVisibility(View.GONE);
                break;

            case 2:
                if (adapter == null) {
                    progressBar.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                    reconnectButton.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void bind(int position, String keyword) {
        String position_keyword = position + ";" + keyword;
        // Paging runs only outside nearMode and only when no load is outstanding; restarting the
        // same loaderId with the new offset replaces the previous page loader.
        if (!nearMode && !loading) {
            offset = position;
            loading = true;
            Bundle bundle = new Bundle();
            bundle.putInt("offset", position);
            if (keyword != null)
                bundle.putString("keyword", keyword);

            if (recyclerView != null)
                showListProgress();
            if (loaderManager == null)
                loaderManager = getLoaderManager();
            loaderManager.restartLoader(loaderId, bundle, this);
        }

    }

    @Override
    public void onSubscribeStarted() {
        // Paired with onSubscribeFinished, which dismisses this dialog.
        progressDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.onlinecard_progress));
    }

    @Override
    public void onSubscribeFinished() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onSubscribeSucceeded(String cardId, String unit) {
        if (adapter != null)
            adapter.updateCardState(cardId, true, 2);

    }    @Override
    public void onSubscribeRetry(String cardId, String cdId, String unit) {
        // Any scheduled payment alarm is cancelled before the retry; when the host isn't a
        // StoreActivity the cast fails silently and no payment starts.
        CardUtils.cancelPaymentAlarm(getActivity());
        try {
            ((StoreActivity) getActivity()).startPayment(cardId, cdId, unit);
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onSmsCodeRequested(String cardId, String cdId, String unit, String phoneNumber) {
        // show sms notice
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.MSG_SMS_CONFIRM_TITLE));
        // The unit is formatted into the confirmation message; OK and Cancel each get a listener
        // carrying the same card, credit, unit and phone data.
        alert.setMessage(getString(R.string.MSG_SMS_CONFIRM_MSG, unit));
        alert.setPositiveButton(getString(R.string.ok), new ConfirmPurchaseClickListener(this, this, cardId, cdId, unit, phoneNumber));
        alert.setNegativeButton(getString(R.string.cancel), new PaymentClickListener(this, getActivity(), cardId, cdId, unit, phoneNumber,
                this));
        alert.show();
    }    public void setResults(ArrayList result, String keyword) {
        // An empty page marks the end of the list for this keyword and hides the footer. A null
        // page shows the footer's error and retry views and ends with loading set, so bind
        // requests nothing more. Otherwise the cards are appended; the adapter must already exist
        // in every case.
        if (result != null && result.size() == 0) {
            adapter.setLastPageReached(true, keyword);
            if (progressLayout != null)
                progressLayout.setVisibility(View.GONE);
        } else if (result == null) {
            loading = false;
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);

                if (reconnectView != null) {
                    reconnectView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                }
                if (listProgress != null)
                    listProgress.setVisibility(View.GONE);
            }
            loading = true;
        } else {
            adapter.addCards(result, keyword);
        }
        adapter.notifyDataSetChanged();
    }

    public void openCard(String cardId, int status) {
        // Started for result with code 200 so that onActivityResult can update the card
        // afterwards.
        Intent intent = new Intent(context, CardHomeActivity.class);
        intent.putExtra("card_id", cardId);
        intent.putExtra("tab_id", 9);
        intent.putExtra(CardHomeActivity.onlineStatusKey, status);
        startActivityForResult(intent, 200);
    }    @Override
    public void onLocation(double longtitude, double latitude) {
    }








    /**
     * The adapter changes at once; the loader callbacks only switch on the next reloadList.
     */
    public void setNearMode(boolean nearMode) {
        this.nearMode = nearMode;
        if (adapter != null)
            adapter.setShowFeatured(nearMode);
    }




    /**
     * The next reloadList destroys this id and loads under id + 1.
     */
    public void setLoaderId(int loaderId) {
        this.loaderId = loaderId;
    }


}
