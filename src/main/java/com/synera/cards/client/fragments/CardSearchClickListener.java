/*
 * Opens the ShopSearch screen from a ShopHomeFragment, passing the fragment's card id and a preset
 * keyword, so one listener class can serve several shop buttons.
 */
package com.synera.cards.client.fragments;

import android.content.Intent;
import android.view.View;

import com.synera.cards.client.newhome.ShopSearch;

public final class CardSearchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public CardSearchClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // kind picks the keyword: 0 sends "#hot", 1 sends "#recommended" and 2 sends "#*". Any
        // other value does nothing. For these cases owner must be a ShopHomeFragment, or the cast
        // throws ClassCastException.
        switch (kind) {
            case 0:
                intent = new Intent(((ShopHomeFragment)owner).getContext(), ShopSearch.class);
                intent.putExtra("card_arg", ShopHomeFragment.getCardId((ShopHomeFragment)owner));
                intent.putExtra("kerword_arg", "#hot");
                ((ShopHomeFragment)owner).startActivity(intent);
                break;
            case 1:
                intent = new Intent(((ShopHomeFragment)owner).getContext(), ShopSearch.class);
                intent.putExtra("card_arg", ShopHomeFragment.getCardId((ShopHomeFragment)owner));
                intent.putExtra("kerword_arg", "#recommended");
                ((ShopHomeFragment)owner).startActivity(intent);
                break;
            case 2:
                intent = new Intent(((ShopHomeFragment)owner).getContext(), ShopSearch.class);
                intent.putExtra("card_arg", ShopHomeFragment.getCardId((ShopHomeFragment)owner));
                intent.putExtra("kerword_arg", "#*");
                ((ShopHomeFragment)owner).startActivity(intent);
                break;
        }
    }
}
