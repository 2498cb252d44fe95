/*
 * A RecyclerView fixed to a vertical LinearLayoutManager, with change animations off, that can
 * swap itself for an empty view when its adapter has no items. setAdapter moves one data observer,
 * built with this view, from the old adapter to the new one. The item click and long-click
 * listeners are stored in fields and forwarded to the adapter whenever either the listener or the
 * adapter is set. If the adapter's cast fails, the ClassCastException is caught and ignored.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synera.cards.client.adapters.CouponCursorAdapter;

public class MyRecyclerView extends RecyclerView {

    private View emptyView;
    private View.OnClickListener rowClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    /**
     * The same observer is used for every adapter, so it can always be unregistered from the
     * previous one.
     */
    private final AdapterDataObserver adapterObserver = new AdapterChangeObserver(this);


    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setStackFromEnd casts to this LinearLayoutManager, so replacing it breaks that method.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ItemAnimator animator = getItemAnimator();
        // Turning off change animations makes changed items redraw in place without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ItemAnimator animator = getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public void setRowClickListener(View.OnClickListener listener) {
        rowClickListener = listener;
    }

    private TouchPositionListener touchHandler;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The touch position is reported on ACTION_UP only when both a touch handler and a row
        // listener are set.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (touchHandler != null && rowClickListener != null)
                touchHandler.onTouchUp((int) e.getX(), (int) e.getY());
        }
        return super.onTouchEvent(e);
    }
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // The old adapter is unregistered before the swap so it stops notifying this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(adapterObserver);

        // If the adapter is not a CardListView, the cast throws and the listener is not passed on.
        if (itemClickListener != null) try {
            ((CardListView) adapter).setOnItemClickListener(itemClickListener);
        } catch (ClassCastException ex) {
        }
        if (itemLongClickListener != null) try {
            ((CouponCursorAdapter) (CouponListView) adapter).setOnItemLongClickListener(itemLongClickListener);
        } catch (ClassCastException ex) {
        }
        // A new adapter may start empty, so visibility is refreshed at once.
        updateEmptyState();
    }
    public void setStackFromEnd(boolean stackFromEnd) {
        ((LinearLayoutManager) getLayoutManager()).setStackFromEnd(stackFromEnd);
    }

    /**
     * Does nothing until both the empty view and an adapter exist. With zero items it shows the
     * empty view and sets the list to GONE, and otherwise does the reverse.
     */
    void updateEmptyState() {
        if (emptyView == null || getAdapter() == null)
            return;
        boolean showEmptyView = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(showEmptyView ? VISIBLE : GONE);
        setVisibility(showEmptyView ? GONE : VISIBLE);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        // With no adapter yet, the stored listener is forwarded later by setAdapter. A null
        // listener is never forwarded.
        if (getAdapter() != null && listener != null) try {
            ((CardListView) getAdapter()).setOnItemClickListener(itemClickListener);
        } catch (ClassCastException ex) {
        }
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        if (getAdapter() != null && listener != null) try {
            ((CouponCursorAdapter) (CouponListView) getAdapter()).setOnItemLongClickListener(itemLongClickListener);
        } catch (ClassCastException ex) {
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
