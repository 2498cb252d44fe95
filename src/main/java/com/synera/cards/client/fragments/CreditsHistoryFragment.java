/*
 * Shows one credit's balance and transaction history for a card, using ids read from the fragment
 * arguments. When the credit's unit is already known it loads the balance page directly. Otherwise
 * it first loads the card info, takes the entry whose cdid matches, records its name, unit and
 * formatted amount, and then loads the balance page. The reload panel shows progress, or an error
 * with a retry button, and is hidden once the list appears. The pull-to-refresh spinner is stopped
 * on results and failures, and balance changes are pushed to the hosting CreditsActivity.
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

import com.synera.cards.client.CreditsActivity;
import com.synera.cards.client.adapters.CreditHistoryAdapter;
import com.synera.cards.client.models.ItemSummary;
import com.synera.cards.client.tasks.BalanceTask;
import com.synera.cards.client.tasks.CardInfoListener;
import com.synera.cards.client.tasks.CardInfoTask;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.view.MyRecyclerView;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.Iterator;


public class CreditsHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CardInfoListener, View.OnClickListener {
    /**
     * Credit id matched against each ItemSummary.cdid in onLoaded, and passed with cardId to
     * BalanceTask.
     */
    private String cdId;
    private String cardId;
    /**
     * Balance as display text, rebuilt from each result and handed to the activity and the
     * adapter.
     */
    private String now;
    private CreditHistoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View reloadLayout;
    private Button reloadButton;
    private ProgressBar reloadProgress;
    private TextView reloadMsg;
    private String name;
    /**
     * When non-empty, the balance page is loaded directly; otherwise onLoaded fills it from the
     * card info.
     */
    private String unit;
    /**
     * Starts CardInfoTask on the thread pool, or with plain execute() below Honeycomb; an
     * IllegalStateException on start is only printed, so the views stay as they were.
     */
    private void loadHistory() {
        AsyncTask task = new CardInfoTask(getContext(), cardId, this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{android.R.attr.data});
            } else
                task.execute(new Integer[]{Integer.valueOf(android.R.attr.data)});
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading state: list hidden, panel with message and spinner shown, retry button hidden.
     */
    private void showReloadView() {
        recyclerView.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        reloadMsg.setVisibility(View.VISIBLE);
        reloadProgress.setVisibility(View.VISIBLE);
    }
    /**
     * Same start pattern as loadHistory, but for BalanceTask, which also needs cdId.
     */
    private void loadCreditsPage() {
        AsyncTask task = new BalanceTask(getContext(), cardId, cdId, this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{android.R.attr.data});
            } else
                task.execute(new Integer[]{Integer.valueOf(android.R.attr.data)});
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * Host kept from onAttach so onLoadFailed can toast on it and finish it.
     */
    private Activity activity;

    @Override
    public void onLoadFinished() {
        recyclerView.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
    }
    @Override
    public void onLoadStarted() {
        showReloadView();
    }
    /**
     * Error state with a retry button; it also stops the refresh spinner so a pull-to-refresh
     * doesn't keep spinning.
     */
    public void showMessage(String message) {
        recyclerView.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.VISIBLE);
        reloadMsg.setVisibility(View.VISIBLE);
        reloadMsg.setText(message);
        reloadProgress.setVisibility(View.GONE);

        refreshLayout.setRefreshing(false);
    }

    /**
     * Loading state of BalanceTask, the same as that of CardInfoTask.
     */
    public void showProgress() {
        showReloadView();
    }

    public void hideProgress() {
        onLoadFinished();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Retry repeats the choice onCreateView makes, so a missing unit still goes through the
        // card info first.
        if (unit != null && !unit.isEmpty())
            loadCreditsPage();
        else
            loadHistory();
    }    private MyRecyclerView recyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_credits_history, container, false);
        inflater.inflate(R.layout.credit_cover, container, false);

        // getArguments() must be non-null; missing keys leave these fields null.
        cardId = getArguments().getString("cardid");
        cdId = getArguments().getString("cdid");
        now = getArguments().getString("now");
        name = getArguments().getString("name");
        unit = getArguments().getString("unit");


        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        reloadLayout = rootView.findViewById(R.id.reload_layout);
        reloadMsg = (TextView) rootView.findViewById(R.id.reload_msg);
        reloadButton = (Button) rootView.findViewById(R.id.reload_reconnect);
        reloadButton.setOnClickListener(this);
        reloadProgress = (ProgressBar) rootView.findViewById(R.id.reload_progress);
        // The loading state is shown before either task starts, so the list stays hidden until a
        // result arrives.
        showReloadView();

        if (unit != null && !unit.isEmpty())
            loadCreditsPage();
        else
            loadHistory();
        return rootView;
    }





    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads the balance page, whatever the unit.
        loadCreditsPage();
    }

    @Override
    public void onResume() {
        ((CreditsActivity) getActivity()).updateBuyMenuItem();
        super.onResume();
    }    @Override
    public void onLoadFailed(int resultCode, String resultMsg) {
        // Code 252 is handled apart: when attached, a toast is shown and the activity is closed
        // instead of showing the retry panel.
        if (resultCode != 252) {
            recyclerView.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.VISIBLE);
            reloadMsg.setVisibility(View.VISIBLE);
            reloadMsg.setText(resultMsg);
            reloadProgress.setVisibility(View.GONE);
        } else if (activity != null) {
            CardUtils.showToast("You are not member of this card.", activity);
            activity.finish();
        }
        // Runs in both branches, so the refresh spinner never stays on after a failure.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaded(ArrayList result) {
        // Null or empty results, or a detached fragment, end here with no view change.
        if (result == null || result.isEmpty() || getActivity() == null)
            return;
        Iterator it = result.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ItemSummary item = (ItemSummary) it.next();
            // Only the first entry matching cdId is used; if none matches, nothing is updated and
            // no balance load follows.
            if (item.cdid.contentEquals(cdId)) {
                name = item.creditName;
                unit = item.unit;
                int intVal = (int) Math.round(item.amount);
                // Two decimals in the default locale unless the amount is within 1e-4 of a whole
                // number: 12.5 gives "12.50" (rounded 13 differs by 0.5), while 7.00003 gives "7".
                now = String.format("%.2f", new Object[]{Double.valueOf(item.amount)});
                if (Math.abs(((double) intVal) - item.amount) < 1.0E-4d)
                    now = String.valueOf(intVal);
                ((CreditsActivity) getActivity()).updateCredit(item.amount, now, name, unit, item.canBuy);
                // Chains to the balance load now that the unit is known.
                loadCreditsPage();
                break;
            }
        }
    }    public void showCredits(ArrayList result, Double creditItem) {
        // A detached fragment ignores late results.
        if (getActivity() == null)
            return;
        refreshLayout.setRefreshing(false);

        now = CardUtils.formatDecimal(getContext(), creditItem);
        // No buy flag arrives with these arguments, so the activity's current value is passed back
        // unchanged.
        boolean canBuy = ((CreditsActivity) getActivity()).isCanBuy();
        ((CreditsActivity) getActivity()).updateCredit(creditItem.doubleValue(), now, name, unit, canBuy);

        // The first call creates the adapter, shows the list and sets a vertical layout; later
        // calls only replace the data and balance text.
        if (adapter == null) {
            adapter = new CreditHistoryAdapter(getContext(), result, now, unit, cardId);
            recyclerView.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(result, now);
        }
    }
}
