/*
 * Activity screen that shows a single CouponFragment in the container instead of tabbed pages. The
 * fragment is tagged "mytags" and receives the card id under "card_id". findFragment finds the
 * fragment by that tag rather than by position.
 */
package com.synera.cards.client.newhome;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.adapters.CardPagerAdapter;
import com.synera.cards.client.fragments.CouponFragment;
import com.synera.cards.megold.R;

public class CouponList extends CardHomeActivity {
    @Override
    protected  Fragment findFragment(int position, Class cls){
        Fragment f = null;
        try {
            Fragment fr = getSupportFragmentManager().findFragmentByTag("mytags");
            f = (Fragment) cls.cast(fr);
        } catch (ClassCastException e) {
        }
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already false while the base class creates the
        // activity.
        enabled = false;
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setContentView(int type) {
        // The layout id argument is ignored and this list layout is always used.
        getDelegate().setContentView(R.layout.activity_ccouponlist);
    }

    @Override
    public int getPositionForTab(int currentItem) {
        return 0;
    }

    @Override
    protected void initViews() {
        // Skipped when the fragment manager already holds the tagged fragment, such as after
        // recreation, so no second copy is added.
        if(getSupportFragmentManager().findFragmentByTag("mytags")==null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new CouponFragment();
            Bundle args = new Bundle();
            args.putString("card_id", cardId);
            fragment.setArguments(args);
            transaction.add(R.id.container, fragment, "mytags").commit();
            pagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
        }
    }
}
