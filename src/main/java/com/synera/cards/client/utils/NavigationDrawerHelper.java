/*
 * Wraps an activity's content in a navigation drawer and handles the drawer's About, Profile and
 * Logout items. install must run first. It inflates R.layout.deco, moves the decor view's first
 * child into the drawer's container, fills in the user info, and creates the ActionBarDrawerToggle
 * that syncToggle and handleOptionsItem use. refreshUserInfo rebinds email and uid on that same
 * drawer layout.
 */
package com.synera.cards.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.synera.cards.client.AboutActivity;
import com.synera.cards.client.ProfileActivity;
import com.synera.cards.megold.R;

public class NavigationDrawerHelper implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Activity activity;
    /**
     * Package-private so LogoutClickListener can use it for its dialog and AccountManager; it
     * holds the same object as activity.
     */
    Context context;

    public NavigationDrawerHelper(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    /**
     * Needs install to have run first, since drawerLayout is null until then.
     */
    public void refreshUserInfo() {
        bindUserInfo(drawerLayout);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.drawer_item_about) {
            Intent intent = new Intent(context, AboutActivity.class);
            context.startActivity(intent);
        } else if (id == R.id.drawer_item_profile) {
            Intent intent = new Intent(context, ProfileActivity.class);
            // Only the first account uid is passed, as the "uid" extra; with none, the profile
            // screen opens without it.
            String[] uids = QrCodeUtils.getAccountUids(context);
            if (uids != null && uids.length > 0) {
                intent.putExtra("uid", uids[0]);
            }
            
            // With an Activity context the screen is started for a result under request code 100;
            // any other context falls back to a plain startActivity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 100);
            } else {
                context.startActivity(intent);
            }
        } else if (id == R.id.drawer_item_logout) {
            // Yes runs LogoutClickListener. No has no listener, so that button only closes the
            // dialog.
            new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.confirm_signing_out))
                    .setPositiveButton(context.getResources().getString(R.string.yes), new LogoutClickListener(this))
                    .setNegativeButton(context.getResources().getString(R.string.no), null)
                    .show();
        }
    }

    public void syncToggle() {
        drawerToggle.syncState();
    }

    public boolean handleOptionsItem(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item);
    }

    private void bindUserInfo(View layout) {
        TextView emailTv = layout.findViewById(R.id.drawer_item_email);
        emailTv.setText(CardUtils.getUsername(context));
        
        String uidText = "";
        String[] cardUids = QrCodeUtils.getAccountUids(context);
        if (cardUids != null && cardUids.length > 0) {
            // Pads the first uid to eight digits, so "4271" becomes "00004271". With no uid, the
            // field is set to an empty string.
            uidText = String.format("%08d", Integer.valueOf(cardUids[0]));
        }
        
        TextView uidTv = layout.findViewById(R.id.drawer_item_uid);
        uidTv.setText(uidText);
    }

    public void install(LayoutInflater inflater) {
        // Nav drawer
        drawerLayout = (DrawerLayout) inflater.inflate(R.layout.deco, null);
        DrawerLayout deco = drawerLayout;
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child is detached before being added to container, because a view
        // can have only one parent.
        View actRoot = viewGroup.getChildAt(0);
        viewGroup.removeView(actRoot);
        FrameLayout container = (FrameLayout) deco.findViewById(R.id.container);

        for (int i : new int[]{R.id.drawer_item_about, R.id.drawer_item_profile, R.id.drawer_item_logout}) {
            deco.findViewById(i).setOnClickListener(this);
        }

        bindUserInfo(deco);

        // Added at index 0 so it sits beneath the container's other children; deco then takes its
        // place in the decor view.
        container.addView(actRoot, 0);
        viewGroup.addView(deco);
        // Created last, after the layout is attached. syncToggle and handleOptionsItem throw
        // NullPointerException if called before install.
        drawerToggle = new ActionBarDrawerToggle(
                activity,            /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        );
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Registered as a drawer listener so the toggle's indicator follows drawer slide and
        // open/close events.
        drawerLayout.addDrawerListener(drawerToggle);
    }
}
