/*
 * Category spinner handler: the selected position's name and category id, both read from the
 * editor's type adapter, are saved on the card through saveCategory.
 */
package com.synera.cards.client;

import android.view.View;
import android.widget.AdapterView;

class PhotoCardEditItemSelectedListener implements
		android.widget.AdapterView.OnItemSelectedListener {
	final PhotoCardEdit photoCardEdit;

	PhotoCardEditItemSelectedListener(PhotoCardEdit f) {
		this.photoCardEdit = f;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String catname = (String) photoCardEdit.typeAdapter.getItem(position);
		String catid = photoCardEdit.typeAdapter.getCatId(position);
		photoCardEdit.saveCategory(catname, catid);
	}

	/**
	 * Clearing the selection keeps the last saved category.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
