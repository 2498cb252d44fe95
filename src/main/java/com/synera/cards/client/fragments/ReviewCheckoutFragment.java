/*
 * Shows the cart review step of checkout and places the order. The fragment takes the shared
 * CheckoutViewModel.instance in onCreateView, observes its LiveData, and forwards CheckoutListener
 * calls to it. The pay button shows a shared progress dialog and calls placeOrder. Single-choice
 * dialogs let the user pick a shipment method in onConfirm and a payment method in onCancel, and
 * each dialog lists only enabled methods. The host must be a CheckoutActivity, because onAttach
 * casts to it and onCreateView calls it.
 */
package com.synera.cards.client.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.CheckoutActivity;
import com.synera.cards.client.OrderHistoryActivity;
import com.synera.cards.client.adapters.ReviewAdapter;
import com.synera.cards.client.listeners.CheckoutListener;
import com.synera.cards.client.models.CheckoutViewModel;
import com.synera.cards.client.models.PaymentMethod;
import com.synera.cards.client.models.ShipmentMethod;
import com.synera.cards.client.view.ScrollPositionListener;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewCheckoutFragment  extends Fragment implements CheckoutListener, View.OnClickListener, ScrollPositionListener {
    /**
     * Static, so one dialog reference is shared by every instance of this fragment and survives
     * fragment recreation.
     */
    public static ProgressDialog loadingDialog;
    View noteLayout;
    RecyclerView itemList;
    ReviewAdapter checkoutHelper;
    CheckoutViewModel viewModel;
    Button payButton;
    CheckoutActivity activity;
    TextView totalPrice;
    CheckoutListener callbacks;
    ScrollPositionListener listener;
    /**
     * The dialog is not cancelable by the user, so this is the way it gets closed. An
     * IllegalArgumentException, such as one thrown when the dialog's window is already detached,
     * is logged and then ignored.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.cancel();
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onAddressSet(String address) {
        viewModel.increaseQuantity(address);
    }

    @Override
    public void onPhoneSet(String phone) {
        viewModel.clearQuantity(phone);
    }

    @Override
    public void onEmailSet(String email) {
        viewModel.decreaseQuantity(email);
    }

    @Override
    public void onNoteSet(String note) {
        if (viewModel != null) {
            viewModel.saveNote(note);
        }
    }

    /**
     * The parameter is passed as the order id, while the card id comes from the view model's cart
     * code. Payment options are reloaded, and the host activity is finished so that Back does not
     * return to this review screen.
     */
    public void openOrderHistory(String cardId) {
        Intent intent = new Intent(getContext(), OrderHistoryActivity.class);
        Bundle data = new Bundle();
        data.putString(OrderHistoryActivity.ARG_CARD_ID, viewModel.getCartCode());
        data.putString(OrderHistoryActivity.ARG_ORDER_ID, cardId);
        viewModel.loadPaymentOptions();
        intent.putExtras(data);
        startActivity(intent);

        getActivity().finish();
    }

    @Override
    public PaymentMethod getPaymentMethod() {
        if (viewModel != null) {
            return viewModel.getPaymentMethod();
        }
        return null;
    }

    @Override
    public ShipmentMethod getShipmentMethod() {
        if (viewModel != null) {
            return viewModel.getShipmentMethod();
        }
        return null;
    }

    @Override
    public void onReachedBottom() {
        noteLayout.setVisibility(View.GONE);
    }

    @Override
    public String getNote() {
        if (viewModel != null) {
            return viewModel.getNote();
        }
        return "";
    }

    @Override
    public void onConfirm() {
        if (viewModel != null) {
            List<ShipmentMethod> methods = viewModel.getShipmentMethods();
            String[] array;
            List<String> methodArray = new ArrayList<>();
            int pos = 0;
            // With no shipment method set, row 0 is checked. Example: [A on, B off, C on] with C
            // selected gives the list [A, C] and checked index 1.
            int selectedId = viewModel.getShipmentMethod() != null ? viewModel.getShipmentMethod().id : -1;
            int selectedIndex = 0;
            // only enabled methods are listed, so the checked index counts enabled ones
            for (int i = 0, size = methods.size(); i < size; i++) {
                if (methods.get(i).selected) {
                    if (methods.get(i).id == selectedId) {
                        selectedIndex = pos;
                    }
                    methodArray.add(methods.get(i).name);
                    pos++;


                }
            }

            // If the selected id is not among the enabled methods, row 0 stays checked. With no
            // enabled methods the dialog shows an empty list.
            array = methodArray.toArray(new String[methodArray.size()]);
            new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(array, selectedIndex, new ShipmentMethodClickListener(this))
                    .show();
        }
    }

    @Override
    public void onLeftBottom() {
        noteLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a CheckoutActivity. onCreateView relies on
        // this field being set first, which the fragment lifecycle guarantees.
        this.activity = (CheckoutActivity)activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.paynow) {
            // A new dialog is created only when none is showing, so repeated taps do not stack
            // spinners. A BadTokenException keeps the reference, and any other failure clears it.
            // In either case the order below is still placed.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                try {
                    loadingDialog = new ProgressDialog(getContext());
                    loadingDialog.setMessage(getString(R.string.loading));
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    loadingDialog = null;
                }
            }

            viewModel.placeOrder(getContext(), checkoutHelper.getShipmentAddress());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_review_checkout, container, false);

        listener = this;
        itemList = (RecyclerView) rootView.findViewById(R.id.list);
        noteLayout = rootView.findViewById(R.id.note_layout);
        noteLayout.setVisibility(View.GONE);
        payButton = (Button) rootView.findViewById(R.id.paynow);
        activity.setActionBarTitle("Review Order");
        payButton.setOnClickListener(this);
        totalPrice = (TextView) rootView.findViewById(R.id.total_price);
        callbacks = this;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        itemList.setLayoutManager(layoutManager);
        // The shared instance must already exist before this view is created. The observers are
        // tied to the fragment's lifecycle rather than the view's.
        viewModel = CheckoutViewModel.instance;
        viewModel.getOrdersData().observe(this, new ItemsObserver(this));
        viewModel.getCouponData().observe(this, new CartUpdateObserver(this));
        viewModel.getTotalData().observe(this, new TotalObserver(this));
        viewModel.getCartReloadData().observe(this,new CreditsObserver(this));
        viewModel.getErrorData().observe(this, new PaymentErrorObserver(this));

        return rootView;
    }

    @Override
    public void onCancel() {
        if (viewModel != null) {
            List<PaymentMethod> methods = viewModel.getPaymentMethods();
            String[] array;
            List<String> methodArray = new ArrayList<>();
            int pos = 0;
            // This mirrors onConfirm for payment methods. With nothing selected the id is -1, so
            // no row matches unless a method has that id, and row 0 stays checked.
            int selectedId = viewModel.getPaymentMethod() != null ? viewModel.getPaymentMethod().id : -1;
            int selectedIndex = 0;
            // only enabled methods are listed, so the checked index counts enabled ones
            for (int i = 0, size = methods.size(); i < size; i++) {
                if (methods.get(i).selected) {
                    if (methods.get(i).id == selectedId) {
                        selectedIndex = pos;
                    }
                    methodArray.add(methods.get(i).name);
                    pos++;

                }
            }

            array = methodArray.toArray(new String[methodArray.size()]);
            new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(array, selectedIndex, new PaymentMethodClickListener(this))
                    .show();
        }
    }
}
