/*
 * Activity screen that shows a single CardPointFragment in the container, tagged "mytags", with
 * the card id under "card_id". A non-empty "arg_use_qr" intent extra is also passed to the
 * fragment as "qrparam". findFragment finds the fragment by that tag rather than by position.
 */
package com.synera.cards.client.newhome;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.adapters.CardPagerAdapter;
import com.synera.cards.client.fragments.CardPointFragment;
import com.synera.cards.megold.R;

public class PointList extends CardHomeActivity {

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    protected void initViews() {
        // Skipped when the tagged fragment already exists, such as after recreation, so the intent
        // extra is read only on the first setup.
        if(getSupportFragmentManager().findFragmentByTag("mytags")==null) {
            String useQr = getIntent().getStringExtra("arg_use_qr");
            // Null and empty extras both take the plain path without "qrparam".
            if(useQr != null && !useQr.isEmpty()) {
                CardPointFragment fr = (CardPointFragment) findFragment(0, CardPointFragment.class);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new CardPointFragment();
                Bundle args = new Bundle();
                args.putString("card_id", cardId);
                args.putString("qrparam", useQr);
                fragment.setArguments(args);
                transaction.add(R.id.container, fragment, "mytags").commit();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new CardPointFragment();
                Bundle args = new Bundle();
                args.putString("card_id", cardId);
                fragment.setArguments(args);
                transaction.add(R.id.container, fragment, "mytags").commit();
            }
            pagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
        }
    }

    @Override
    public int getPositionForTab(int currentItem) {
        return 0;
    }
}
