/*
 * Map screen that hosts a StoreMapFragment in mapcontainer, built from the cardid and ooi_arg
 * extras on first creation and looked up again after recreation. The location menu item calls the
 * fragment's pauseLocationUpdates once both location permissions are held. On Android M and above
 * it first checks them: it shows a settings snackbar when a rationale is due, or else requests
 * them with code 1236. A grant for that request leads back to the same call.
 */
package com.synera.cards.client;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.synera.cards.client.fragments.StoreMapFragment;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

public class MapActivity extends ToolAppActivity {

    private StoreMapFragment mapFragment;
    private String cardId;
    private String ooiArg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        cardId = intent.getStringExtra("cardid");
        ooiArg = intent.getStringExtra("ooi_arg");
        setContentView(R.layout.activity_map);
        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored it, so it is looked up instead, which avoids a second copy.
        if (savedInstanceState==null) {
            if (ooiArg!=null)
                mapFragment = StoreMapFragment.newInstance(cardId, ooiArg);
            else
                mapFragment = StoreMapFragment.newInstance(cardId, null);
            getSupportFragmentManager().beginTransaction().add(R.id.mapcontainer, mapFragment).commit();
        } else {
            mapFragment = (StoreMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapcontainer);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1236:
                // If request is cancelled, the result arrays are empty.
                if (grantResults!=null && grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mapFragment.pauseLocationUpdates();
                } else{
                    CardUtils.showToast("Cannot get locations permission", this);
                }
            return;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.information, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                // The reverse slide must follow finish to apply to this exit.
                overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
                return true;
            case R.id.action_location:
                // Before Android M, permissions are granted at install, so the fragment is called
                // directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mapFragment.pauseLocationUpdates();
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        CardUtils.showSettingsSnackbar(mapFragment.getView(), "For your convenion please enable location permission", this);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1236);
                    }
                }else{
                       mapFragment.pauseLocationUpdates();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
