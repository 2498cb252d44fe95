/*
 * Holds the checkout note row's EditText and wires it to the given TextWatcher. The watcher is
 * added before the initial text is set, so that first setText is also reported through the
 * watcher.
 */
package com.synera.cards.client.adapters;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

public class NoteViewHolder extends RecyclerView.ViewHolder {

    public EditText noteView;

    public NoteViewHolder(CheckoutAdapter adapter, View itemView, String note, TextWatcher watcher) {
        super(itemView);

        noteView = (EditText) itemView.findViewById(R.id.note_view);
        noteView.addTextChangedListener(watcher);
        // With CheckoutAdapter as watcher, this already sends the starting note to
        // callback.onNoteSet.
        noteView.setText(note);
    }
}
