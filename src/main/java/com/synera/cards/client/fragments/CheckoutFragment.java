/*
 * Shows the cart checkout screen. It binds to the shared CheckoutViewModel.instance and observes
 * its orders, error, total and cart-reload data, building a new CheckoutAdapter on each orders
 * update. The adapter reports back through this fragment, which serves as both its
 * CheckoutListener and its ScrollPositionListener; those callbacks dismiss any open snackbar and
 * pass the value on to the view model. A note panel appears when the list leaves its bottom and
 * hides when it reaches it, and the EditText and the adapter keep the note text in step. The pay
 * button hands off to the host activity, and payment results are handled by PaymentResultObserver.
 */
package com.synera.cards.client.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.synera.cards.client.CheckoutActivity;
import com.synera.cards.client.adapters.CheckoutAdapter;
import com.synera.cards.client.listeners.CheckoutListener;
import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.CheckoutViewModel;
import com.synera.cards.client.models.PaymentMethod;
import com.synera.cards.client.models.ShipmentMethod;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.view.ScrollPositionListener;
import com.synera.cards.megold.R;

import java.util.List;

public class CheckoutFragment extends Fragment implements CheckoutListener, View.OnClickListener, ScrollPositionListener {
    CheckoutActivity activity;
    RecyclerView itemList;
    CheckoutAdapter noteHelper;
    Button payButton;
    TextView totalPriceView;
    CheckoutViewModel viewModel;
    /**
     * Holds the most recent error snackbar, so the listener callbacks can dismiss it before acting
     * on new input; null until the first error arrives.
     */
    Snackbar snackbar = null;
    /**
     * Both point at this fragment once onCreateView runs, and are handed to each new
     * CheckoutAdapter so the adapter's events come back here.
     */
    CheckoutListener messageCallback;
    ScrollPositionListener panelListener;
    View noteLayout;
    EditText noteView;
    TextView emptyView;

    /**
     * viewModel is dereferenced without a check, so this requires onCreateView to have run first;
     * the same holds for onPhoneSet and onEmailSet.
     */
    @Override
    public void onAddressSet(String address) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        viewModel.increaseQuantity(address);
    }

    @Override
    public void onPhoneSet(String phone) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        viewModel.clearQuantity(phone);
    }

    @Override
    public void onEmailSet(String email) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        viewModel.decreaseQuantity(email);
    }

    @Override
    public void onCancel() {
    }

    /**
     * Unlike the three setters above, this skips silently when no view model is bound yet.
     */
    @Override
    public void onNoteSet(String text) {
        if (viewModel != null) {
            viewModel.saveNote(text);
        }
    }

    /**
     * Returns null before onCreateView has bound the view model; getShipmentMethod and getNote
     * follow the same pattern, with getNote falling back to an empty string.
     */
    @Override
    public PaymentMethod getPaymentMethod() {
        PaymentMethod methodData = null;
        if (viewModel != null) {
            methodData = viewModel.getPaymentMethod();
        }
        return methodData;
    }

    @Override
    public ShipmentMethod getShipmentMethod() {
        ShipmentMethod shipmentMethod = null;
        if (viewModel != null) {
            shipmentMethod = viewModel.getShipmentMethod();
        }
        return shipmentMethod;
    }


    /**
     * Called as the list reaches its bottom; the adapter refreshes its note before the floating
     * note panel is hidden, so the two stay in step.
     */
    @Override
    public void onReachedBottom() {
        if (noteLayout.getVisibility() == View.VISIBLE) {
            if (noteHelper != null) {
                noteHelper.refreshNote();
            }
            noteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called as the list leaves its bottom; the panel is refilled from the view model's note
     * before it is shown, so it shows the latest saved text.
     */
    @Override
    public void onLeftBottom() {
        if (noteLayout.getVisibility() == View.GONE) {
            noteView.setText(viewModel.getNote());
            noteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public String getNote() {
        String m = "";
        if (viewModel != null) {
            m = viewModel.getNote();
        }
        return m;
    }

    /**
     * The host must be a CheckoutActivity, otherwise the cast throws ClassCastException;
     * onCreateView relies on this field being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (CheckoutActivity) context;
    }

    /**
     * Only the pay button is handled; other view ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.paynow) {
            if(activity!=null){
                activity.showDetailFragment();
            }
        }
    }


    /**
     * Binds the views, wires the note watcher and registers four observers tied to the view
     * lifecycle, so they stop when the view is destroyed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_checkout, container, false);
        panelListener = this;
        itemList = (RecyclerView) view.findViewById(R.id.list);
        noteLayout = view.findViewById(R.id.note_layout);
        noteLayout.setVisibility(View.GONE);

        emptyView = (TextView) view.findViewById(R.id.empty);
        noteView = (EditText) view.findViewById(R.id.note_view);
        // Mirrors edits in the note EditText into the current adapter; until the first orders
        // update creates an adapter, the edits are not forwarded.
        noteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {
                if(noteHelper!=null) {
                    noteHelper.refreshNote();
                }
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if(noteHelper!=null) {
                    noteHelper.setNote(text.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Uses the activity captured in onAttach, which always runs before onCreateView.
        activity.setActionBarTitle("Cart");
        payButton = (Button) view.findViewById(R.id.paynow);
        payButton.setOnClickListener(this);
        totalPriceView = (TextView) view.findViewById(R.id.total_price);

        messageCallback = this;
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        itemList.setLayoutManager(linearLayoutManager);

        // The shared static instance must already exist, because getNote is called on it straight
        // away.
        viewModel = CheckoutViewModel.instance;
        noteView.setText(viewModel.getNote());

        // Every orders update builds a new adapter. An empty list hides the list and note panel
        // and shows the empty view, and also hides the pay button and total.
        viewModel.getOrdersData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object data) {
                List orders = (List) data;
                if (orders != null) {
                    noteHelper = new CheckoutAdapter(activity, orders, messageCallback, panelListener);
                    itemList.setAdapter(noteHelper);
                    int size = orders.size();
                    if (size > 0) {
                        payButton.setVisibility(View.VISIBLE);
                        totalPriceView.setVisibility(View.VISIBLE);
                    } else {
                        payButton.setVisibility(View.GONE);
                        totalPriceView.setVisibility(View.GONE);
                        itemList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        noteLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Each non-null ApiResult shows its message in a long snackbar, and the snackbar is stored
        // so that later input can dismiss it.
        viewModel.getErrorData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object errorInfo) {
                ApiResult info = (ApiResult) errorInfo;
                if (info != null) {
                    snackbar = Snackbar.make(view.findViewById(R.id.checkout_container),
                            info.message, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();

                }
            }
        });
        viewModel.getTotalData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object total) {
                // The total arrives as a Float and is widened to double for formatting; any other
                // type would throw ClassCastException.
                Double v = total != null ? ((Float) total).doubleValue() : null;
                if (v != null) {
                    // Checks that the fragment is still attached before it looks up the optional
                    // total_info card and applies the bordered background.
                    if (getActivity()!=null) {
                        View infoCardView = getView().findViewById(R.id.total_info);
                        if (infoCardView != null) {
                            infoCardView.setBackgroundResource(R.drawable.border_background);
                        }
                    }

                    totalPriceView.setText(CardUtils.getPriceString(v));
                }
            }
        });
        // Payment outcomes are delivered as a Bundle on the cart-reload data and handled by
        // PaymentResultObserver.
        viewModel.getCartReloadData().observe(getViewLifecycleOwner(), new PaymentResultObserver(this));

        return view;
    }

    /**
     * Calls notifyConnectionError on the view model before the superclass pause, and only if a
     * view model was bound.
     */
    @Override
    public void onPause() {
        if (viewModel != null) {
            viewModel.notifyConnectionError();
        }
        super.onPause();
    }
}
