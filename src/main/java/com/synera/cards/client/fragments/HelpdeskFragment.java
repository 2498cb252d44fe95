/*
 * Shows the message view for one card and fills the input with optional starting text. newInstance
 * stores the card id and the text in the arguments, and onCreateView reads the text back after the
 * inherited view exists.
 */
package com.synera.cards.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The helpdesk chat that HelpdeskList shows. Its input starts with the given text, if any.
 */
public class HelpdeskFragment extends MessageFragment {

    public static HelpdeskFragment newInstance(String cardId, String initString) {
        HelpdeskFragment fragment = new HelpdeskFragment();
        Bundle args = new Bundle();
        args.putString("card_id", cardId);
        args.putString("initstring", initString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        String initString = getArguments().getString("initstring");
        // Filled only on first creation, so a recreated fragment does not replace what was typed.
        if (initString != null && savedInstanceState == null) {
            commentInput.setText(initString);
        }
        return view;
    }
}
