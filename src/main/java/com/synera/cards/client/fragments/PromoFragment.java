/*
 * Inflates a vertical order list and fills it from the customer data of the activity-scoped
 * AccountViewModel. Each change to that data replaces the adapter's orders and shows the empty
 * text when there are none.
 */
package com.synera.cards.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.adapters.OrderActionListener;
import com.synera.cards.client.adapters.OrderAdapter;
import com.synera.cards.client.models.AccountViewModel;
import com.synera.cards.megold.R;

import java.util.List;

/**
 * The "my orders" list of the shop. Its rows come from the host activity's AccountViewModel, and a
 * tapped order goes to the host, which must be an OrderActionListener.
 */
public class PromoFragment extends Fragment {
    RecyclerView orderList;
    TextView emptyView;
    OrderAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        orderList = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty);
        orderList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts with no orders, and the observer below supplies them. The cast throws
        // ClassCastException if the host activity is not an OrderActionListener.
        adapter = new OrderAdapter(getContext(), null, (OrderActionListener) getActivity());
        orderList.setAdapter(adapter);

        // The activity's model, so the list follows its init and refresh.
        AccountViewModel viewModel = ViewModelProviders.of(getActivity()).get(AccountViewModel.class);
        // Observing with the view lifecycle owner ends the subscription when the view is
        // destroyed, so a recreated view does not stack a second observer on the shared model.
        viewModel.getCustomerData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object data) {
                // The raw Observer hands over an Object, so the model must post a List or null;
                // anything else makes this cast throw.
                List orders = (List) data;
                adapter.setOrders(orders);
                emptyView.setVisibility(orders == null || orders.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }
}
