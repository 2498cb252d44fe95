/*
 * Shows a refreshable list of credit prices for one card and starts a purchase when one is chosen.
 * onCreateView reads the card id, cdId and unit from the arguments, shows the loading panel and
 * runs NearbyShopsTask with this fragment as its listener; swipe refresh and the reconnect button
 * repeat that load. startPurchase chooses LINE Pay or card payment from the profile's flags, and
 * openLinePay either opens a URL or offers to install LINE. openUrl and onActivityResult share
 * request code 3123 and the static CreditsActivity.active flag, while showProgress and
 * dismissProgress share the static progressDialog.
 */
package com.synera.cards.client.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synera.cards.client.CreditsActivity;
import com.synera.cards.client.adapters.CreditPriceAdapter;
import com.synera.cards.client.models.CustomerProfile;
import com.synera.cards.client.tasks.NearbyShopsTask;
import com.synera.cards.client.tasks.ProfileUpdateTask;
import com.synera.cards.client.tasks.ShopSearchListener;
import com.synera.cards.client.view.MyRecyclerView;
import com.synera.cards.megold.R;

import java.util.List;

public class CreditsBuyFragment extends Fragment implements ShopSearchListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Static, so a single dialog reference is shared by every instance; showProgress overwrites it
     * and dismissProgress reads it without clearing it.
     */
    public static ProgressDialog progressDialog;
    private String cardId;
    private String cdId;
    private String unit;
    private MyRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View reloadLayout;
    private TextView messageView;
    private Button reconnectButton;
    private ProgressBar progressBar;
    private CreditPriceAdapter adapter;
    /**
     * Lowest installed LINE versionCode that openLinePay accepts before opening a LINE Pay URL.
     */
    int minLineVersion = 230;

    @Override
    public void onRefresh() {
        loadCredits();
    }

    /**
     * A new task is built on each call, so refreshes never re-execute a finished AsyncTask; from
     * Honeycomb on, the thread pool lets it run beside other tasks.
     */
    private void loadCredits() {
        AsyncTask task = new NearbyShopsTask(getContext(), cardId, cdId, this);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String codes = requestCode + ";" + requestCode;
        // 3123 is the request code openUrl uses; the host activity is finished only if the static
        // flag is true when the result arrives, and clearing the flag stops a later result from
        // finishing it again.
        if (requestCode == 3123 && CreditsActivity.active) {
            getActivity().finish();
            CreditsActivity.active = false;
        }
    }

    /**
     * Clears CreditsActivity.active before launching the VIEW intent, so onActivityResult finishes
     * the activity only if something sets the flag back to true in between.
     */
    final void openUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        CreditsActivity.active = false;
        startActivityForResult(intent, 3123, null);
    }

    /**
     * Loading state: the list is hidden and the reload panel shows the message and spinner, but
     * not the reconnect button.
     */
    private void showReload() {
        this.recyclerView.setVisibility(View.GONE);
        this.reloadLayout.setVisibility(View.VISIBLE);
        this.reconnectButton.setVisibility(View.GONE);
        this.messageView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credits_buy, container, false);
        // getArguments() returns null when the fragment was created without arguments, and this
        // line would then throw; callers must supply the "cardid", "cdid" and "unit" strings.
        this.cardId = getArguments().getString("cardid");
        this.cdId = getArguments().getString("cdid");
        this.unit = getArguments().getString("unit");
        this.recyclerView = (MyRecyclerView) view.findViewById(R.id.listview);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        this.swipeRefresh.setOnRefreshListener(this);
        MyRecyclerView listView = this.recyclerView;
        this.reloadLayout = view.findViewById(R.id.reload_layout);
        this.messageView = (TextView) view.findViewById(R.id.reload_msg);
        this.reconnectButton = (Button) view.findViewById(R.id.reload_reconnect);
        this.reconnectButton.setOnClickListener(this);
        this.progressBar = (ProgressBar) view.findViewById(R.id.reload_progress);
        // The loading panel is shown before the first request, so the list stays hidden until
        // results or an error arrive.
        showReload();
        loadCredits();
        return view;
    }

    @Override
    public void onClick(View v) {
        showReload();
        loadCredits();
    }

    public void showLoading() {
        showReload();
    }

    public void showList() {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.reloadLayout.setVisibility(View.GONE);
    }

    public void showError(String msg) {
        // Error state: the spinner is replaced by the reconnect button and the message, and the
        // swipe indicator is stopped so a failed pull-to-refresh does not keep spinning.
        this.recyclerView.setVisibility(View.GONE);
        this.reloadLayout.setVisibility(View.VISIBLE);
        this.reconnectButton.setVisibility(View.VISIBLE);
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(msg);
        this.progressBar.setVisibility(View.GONE);
        this.swipeRefresh.setRefreshing(false);
    }

    public void showCredits(List credits) {
        // The first result creates the adapter, shows the list and attaches a vertical layout
        // manager; later results only replace the adapter's items, leaving the current visibility
        // unchanged.
        this.swipeRefresh.setRefreshing(false);
        CreditPriceAdapter creditPriceAdapter = this.adapter;
        if (creditPriceAdapter == null) {
            this.adapter = new CreditPriceAdapter(getContext(), credits, this.unit, this);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.reloadLayout.setVisibility(View.GONE);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
            this.recyclerView.setAdapter(this.adapter);
            return;
        }
        creditPriceAdapter.setItems(credits);
    }

    private void showLinePayInstallDialog(Context context) {
        // The dialog is not cancelable, so it can only be closed with the install button, which
        // opens the store page, or the cancel button, which runs no code.
        new AlertDialog.Builder(context).setTitle("LINE Pay").setMessage(getString(R.string.linepay_confirm)).setCancelable(false).setPositiveButton(getString(R.string.linepay_install), new InstallLineClickListener(this)).setNegativeButton(getString(R.string.linepay_cancel), new CancelClickListener(this)).show();
    }

    /**
     * Looks up the installed LINE package by name; a missing package counts the same as one that
     * is too old. For example, versionCode 229 shows the install dialog, while 230 or higher opens
     * url through openUrl.
     */
    public void openLinePay(final String message, String url) {
        boolean validLine;
        Context context = getActivity();
        try {
            int versionN = context.getPackageManager().getPackageInfo("jp.naver.line.android", 0).versionCode;
            boolean newEnough = false;
            if (minLineVersion <= versionN) {
                newEnough = true;
            }
            validLine = newEnough;
        } catch (PackageManager.NameNotFoundException e) {
            validLine = false;
        }
        if (validLine) {
            openUrl(url);
        } else {
            showLinePayInstallDialog(context);
        }
    }

    public void startPurchase(CustomerProfile profile) {
        // With both methods enabled the user picks one in a dialog; with only one enabled it
        // starts directly, and with neither enabled nothing happens.
        if (profile.lineEnabled && profile.omiseEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose A payment method");
            builder.setPositiveButton("LINE Pay", new NoCouponListener(this, profile));
            builder.setOnCancelListener(new UseFailListener(this));
            builder.setNegativeButton("Credit Card", new CreditCardClickListener(this, profile));
            builder.show();
        } else if (profile.lineEnabled) {
            buyCredits(profile);
        } else if (profile.omiseEnabled) {
            payByCard(profile);
        }
    }

    /**
     * Runs ProfileUpdateTask for the chosen profile with an empty parameter array, using the same
     * executor choice and error handling as loadCredits.
     */
    final void buyCredits(CustomerProfile profile) {
        AsyncTask task = new ProfileUpdateTask(getContext(), profile, this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            } else {
                task.execute(new Integer[0]);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    final void payByCard(CustomerProfile profile) {
    }

    /**
     * Dismissing a dialog whose window is gone can throw IllegalArgumentException, which is only
     * logged; the static reference is left set.
     */
    public void dismissProgress() {
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call replaces the static dialog. On BadTokenException the field keeps the unshown
     * dialog; any other exception sets it to null, so dismissProgress skips it.
     */
    public void showProgress() {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.buy_progress));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (WindowManager.BadTokenException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            progressDialog = null;
        }
    }
}
