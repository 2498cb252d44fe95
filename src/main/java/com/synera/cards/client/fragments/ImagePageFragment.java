/*
 * Shows one zoomable image in a PhotoView, taken from the "resurl" argument. The work is spread
 * over the lifecycle: onAttach gets the shared ImageLoader, onCreate reads the argument,
 * onCreateView finds the PhotoView, and onActivityCreated loads the image once all three are
 * ready. A value not starting with "http" is treated as a local file path and decoded with
 * PhotoDecoder; anything else goes through ImageLoader.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.PhotoDecoder;
import com.synera.cards.megold.R;

import java.io.File;
import java.io.IOException;

public class ImagePageFragment extends Fragment {

	private Context appContext;
	private String resUrl;
	private ImageLoader imageLoader;
	private PhotoView photoView;

	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		Context appContext = getActivity().getApplicationContext();
		Bitmap bm = null;
		// Needs a "resurl" argument. With no arguments resUrl is null, and this call throws
		// NullPointerException.
		if(!resUrl.startsWith("http")) {
			// local file path
			Uri uri = Uri.fromFile(new File(resUrl));
			try {

				bm = PhotoDecoder.decodeBitmapFromUri(appContext, uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			photoView.setImageBitmap(bm);

		}
		else {
			imageLoader.loadImage(resUrl, photoView, ResourcesCompat.getDrawable(
					getResources(), R.drawable.card_thumbnail_loading, null), 2048, 2048);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity.getApplicationContext();
		imageLoader = ImageLoader.getInstance(appContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Read once at creation. The value is not written to saved state.
		resUrl = getArguments() != null ? getArguments().getString("resurl") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_imagepager, container, false);
		photoView = v.findViewById(R.id.myphotoview);
		return v;
	}
}
