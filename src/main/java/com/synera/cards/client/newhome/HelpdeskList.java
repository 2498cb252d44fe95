/*
 * Activity screen that shows a single HelpdeskFragment in the container, tagged "mytags". The
 * optional "initstring" intent extra is read in onCreate and passed to the fragment once when it
 * is first added. findFragment finds the fragment by that tag rather than by position.
 */
package com.synera.cards.client.newhome;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.adapters.CardPagerAdapter;
import com.synera.cards.client.fragments.HelpdeskFragment;
import com.synera.cards.megold.R;

public class HelpdeskList extends CardHomeActivity {
    /**
     * Holds the intent's "initstring" extra until initViews passes it to the fragment, then it is
     * cleared.
     */
    String initString = null;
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
        enabled = false;
        // Read before super.onCreate so the value is set before the base class runs.
        initString = getIntent().getStringExtra("initstring");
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
        // Skipped when the tagged fragment already exists, so the fragment is created and the
        // string is passed only once.
        if(getSupportFragmentManager().findFragmentByTag("mytags")==null) {
            // Both branches create the same fragment; a null initString is passed on as null.
            if(initString != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, HelpdeskFragment.newInstance(cardId, initString), "mytags").commit();
            }
            else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, HelpdeskFragment.newInstance(cardId, null), "mytags").commit();
            }
            // Cleared so the same string is not handed to a later fragment from this instance.
            initString = null;
            pagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
        }
    }
}
