/*
 * Opens a full-screen image when a comment row is tapped. The tapped position selects a row in the
 * comment adapter's cursor, and that row's "image" column becomes a URL through the adapter's
 * activity. The URL then goes to ImageFullViewActivity as the "cardurl" extra. Rows without an
 * image path start nothing.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class ImageClickListener implements AdapterView.OnItemClickListener {
    final TestCommentActivity activity;

    ImageClickListener(TestCommentActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onItemClick(AdapterView adparent, View v, int position, long id) {
        CommentAdapter adapter = activity.commentAdapter;
        Cursor cr = adapter.getCursor();
        // List positions run one ahead of cursor rows, so position 3 reads row 2.
        cr.moveToPosition(position - 1);
        String imagePath = cr.getString(
                cr.getColumnIndex("image"));

        String imageUrl;
        if( imagePath != null && !imagePath.isEmpty()) {
            imageUrl = adapter.activity.buildImageUrl(imagePath);
        } else {
            imageUrl = null;
        }
        String imageUrlList = imageUrl + ";";

        // Only a built, non-empty URL starts the viewer.
        if(imageUrl != null && !imageUrl.isEmpty()) {
            Intent i = new Intent(activity.activity, ImageFullViewActivity.class);
            Bundle extras = new Bundle();
            extras.putString("cardurl", imageUrl);
            i.putExtras(extras);
            activity.startActivity(i);
        }
    }
}
