/*
 * Forwards every tap to InformationFragment's static showReferrerDialog, passing the fragment
 * given at construction.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class InfoClickListener implements View.OnClickListener {

  final InformationFragment fragment;

  InfoClickListener(InformationFragment informationFragment) {
  	fragment = informationFragment;
  }
 
  @Override 
  public void onClick(View arg0) {
    InformationFragment.showReferrerDialog(fragment);            
  }
}
