/*
 * Supplies branch contact rows to a RecyclerView from one of two sources: the shared items list
 * when no key is selected, or the list stored in itemsByBranch for the selected key. addItems
 * appends a loaded page to the matching list and refreshes when that page belongs to what is on
 * screen. setSelectedKey switches the source and, for a key with no list yet, asks the fragment to
 * load page 0. bindItem asks for the next page when the last row of the current list binds, unless
 * setLastPageLoaded has marked that list complete.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.fragments.CardBranchesFragment;
import com.synera.cards.client.models.ContactInfo;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.view.CardListView;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BranchAdapter extends RecyclerView.Adapter implements CardListView {

    /**
     * Completion flag for the shared list only; per-key flags live in lastPageLoadedByKey.
     */
    private boolean lastPageLoaded = false;
    /**
     * Branch key to the rows shown while that key is selected; the first page for a key is stored
     * as the passed list itself, and later pages are appended to it.
     */
    private HashMap itemsByBranch = new HashMap();
    /**
     * setSelectedKey seeds false for a key it starts loading; bindItem unboxes this entry, so a
     * key needs an entry before its last row binds.
     */
    private HashMap lastPageLoadedByKey = new HashMap();
    CardBranchesFragment paginationListener;
    private String selectedKey = null;

    private String categoryId;

    public Context context;
    ArrayList items;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public BranchAdapter(final Context context, String categoryId, ArrayList items, CardBranchesFragment paginationListener) {
        this.context = context;
        this.paginationListener = paginationListener;
        this.categoryId = categoryId;
        this.inflater = (LayoutInflater) LayoutInflater.from(context);
        this.items = items;
        this.imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * A null key means the page belongs to the shared list shown when nothing is selected.
     */
    public void addItems(ArrayList items, String branchKey) {
        if ( branchKey == null){
            this.items.addAll(items);
        }else {

            if (this.itemsByBranch.containsKey(branchKey)) {
                ArrayList itemsByBranch = (ArrayList) this.itemsByBranch.get(branchKey);
                itemsByBranch.addAll(items);
            } else {
                this.itemsByBranch.put(branchKey, items);
            }
        }
        // Refreshes in every case except a page for a key other than the selected one; e.g. with
        // "A" selected, a page for "B" is only stored until "B" is selected.
        if( branchKey == null && this.selectedKey == null){
            this.notifyDataSetChanged();
        }else if( branchKey != null && this.selectedKey == null){
            this.notifyDataSetChanged();
        }else if( branchKey == null && this.selectedKey != null){
            this.notifyDataSetChanged();
        }else if( this.selectedKey.contentEquals(branchKey)){
            this.notifyDataSetChanged();
        }
    }

    public void setSelectedKey(String branch) {
        this.selectedKey = branch;
        if(branch == null){
            this.notifyDataSetChanged();
        }else if( !this.itemsByBranch.containsKey(branch) ) {
            if( this.paginationListener != null ) this.paginationListener.loadBranches(0, branch);
            else this.notifyDataSetChanged();
            this.lastPageLoadedByKey.put(branch, false);
        }else {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Reads from the same source the row count uses, so positions match getItemCount.
     */
    public Object getItem(int position) {
        if(this.selectedKey == null){
            return this.items.get(position);
        }else{
            if( this.itemsByBranch != null )
                return ((ArrayList)this.itemsByBranch.get(this.selectedKey)).get(position);
            else return null;
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        // A selected key without a stored list yields 0, so the list shows empty while its first
        // page loads.
        if(this.selectedKey == null){
            return this.items.size();
        }else{

            if( this.itemsByBranch.containsKey(this.selectedKey)) {
                ArrayList items = (ArrayList)this.itemsByBranch.get(this.selectedKey);
                return items.size();
            }else{
                return 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BranchViewHolder listItemHolder = (BranchViewHolder) holder;
        // Uses the same source as getItemCount; bindItem handles paging and view setup.
        if(this.selectedKey == null) {
            bindItem(listItemHolder, (ContactInfo) this.items.get(position), position);
        }else{
            bindItem(listItemHolder, (ContactInfo) ((ArrayList)this.itemsByBranch.get(this.selectedKey)).get(position), position);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_branch, parent, false);
        return new BranchViewHolder(this, view);
    }
    public void setLastPageLoaded(boolean lastPageLoaded, String branch){
        if(branch == null) { //null branch means all branches
            this.lastPageLoaded = lastPageLoaded;
        }else{
            this.lastPageLoadedByKey.put(branch, lastPageLoaded);
        }
    }


    private AdapterView.OnItemClickListener itemClickListener;
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * Also drives paging: each bind records the position and listener on the holder for
     * BranchViewHolder.onClick.
     */
    public void bindItem(BranchViewHolder holder, ContactInfo contact, int position) {
        holder.position = position;
        if(this.itemClickListener != null)holder.listener = this.itemClickListener;


        if(this.selectedKey == null) {
            // Offset for the next page is the row count; e.g. 20 rows, binding position 19
            // requests offset 20.
            if (position == (items.size() - 1)) {
                if (this.paginationListener != null && !this.lastPageLoaded) this.paginationListener.loadBranches(position + 1, this.selectedKey);
            }
        }else{
            if( position == (  ((ArrayList)this.itemsByBranch.get(this.selectedKey)).size()  -1) ){
                // Unboxes the per-key flag set by setSelectedKey or setLastPageLoaded.
                if (this.paginationListener != null && !((Boolean)this.lastPageLoadedByKey.get(this.selectedKey))) this.paginationListener.loadBranches(position + 1, this.selectedKey);
            }
        }

        // Bind our data
        holder.nameView.setText(contact.name);
        holder.detailView.setText(contact.address);
        // Rows without a phone number hide the phone view, so recycled rows don't keep an old
        // number.
        if(contact.tel == null || contact.tel.isEmpty()) {
            holder.telView.setVisibility(View.GONE);
        }else{
            holder.telView.setVisibility(View.VISIBLE);
            // The number is shown after a fixed symbol and a space.
            holder.telView.setText("\uD83D\uDCDE " + contact.tel);
        }


        // The icon is per category, so every row requests the same URL: base URL +
        // "client/getcardimg/" + categoryId + "/icon".
        String iconUrl = com.synera.cards.client.utils.ServerUrls.baseUrl + "client/getcardimg/" + this.categoryId;
        iconUrl = iconUrl + "/icon";
        Drawable holderIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.app_comment_active, null);
        imageLoader.loadImage(iconUrl, holder.iconView, holderIcon, 0, 0);
    }
}
