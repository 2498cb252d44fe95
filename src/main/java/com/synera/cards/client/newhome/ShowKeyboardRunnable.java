/*
 * Posted by ShopSearch.onCreate when it opens with neither a keyword nor a category name. After
 * 300 ms it toggles the soft keyboard and gives the search input focus again, because onStart
 * clears focus in between.
 */
package com.synera.cards.client.newhome;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final ShopSearch search;

    ShowKeyboardRunnable(ShopSearch search) {
        this.search = search;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(2, 1);
        search.searchInput.requestFocus();
    }
}
