/*
 * Shows one card image full size, from one of two sources. With no "image_url" argument, it reads
 * an image blob from the temporary image table by position. It decodes the blob with density-based
 * downsampling, crops the centre to a card-shaped rectangle whose aspect follows the screen
 * orientation, and masks it to rounded corners. On that path it also fills in the date range from
 * the cards table and the username. With a URL, it passes the URL to ImageLoader. position is
 * saved and restored across recreation.
 */
package com.synera.cards.client.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.megold.R;

import helpers.StringUtils;

public class ImageFullFragment extends Fragment {
	public ImageView cardImage;
	public Integer position = null;
	public String imageUrl = null, cardId = null;
	private TextView usernameText, dateText;
	
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// check if view recreated after rotation
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is absent, so pos is never null and position becomes 0
			// if nothing was saved.
			Integer pos = savedInstanceState.getInt("position");
			if (pos != null) {
				position = pos;
			}			
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setHasOptionsMenu(true);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_imagefull, container, false);
		Typeface chakraFont = Typeface.createFromAsset(getActivity().getAssets(), "chakrapetch.ttf");

		cardImage = v.findViewById(R.id.card);
		usernameText = v.findViewById(R.id.card_full_detail_username_text);
		dateText = v.findViewById(R.id.card_full_detail_date_text);

		dateText.setTypeface(chakraFont);
		usernameText.setTypeface(chakraFont);

		// The argument key is spelled "positon", unlike the "position" saved-state key, so callers
		// must use this spelling. onCreateView runs before onActivityCreated and
		// onViewStateRestored, so the image is always chosen by this argument value.
		position = getArguments().getInt("positon");
		imageUrl = getArguments().getString("image_url");
		cardId = getArguments().getString("card_id");
		if (imageUrl == null) {
			String key = position + ";";
			ContentResolver cr = getActivity().getContentResolver();
			// Selects the temporary image row whose _id equals position.
			Cursor cc = cr.query(CardProvider.tmpImageUri, new String[] {"img", "_id"}, "_id=?", new String[] {String.valueOf(position)}, "");
			
			// get card date from db
		    if(cardId != null){
				Cursor dateCursor = cr.query(
						CardProvider.cardsUri,
						new String[]{"created",
								"expire_date"},
						"card_id like ? ",
						new String[]{cardId},
						null);

				if (dateCursor != null && dateCursor.getCount() > 0) {
					dateCursor.moveToFirst();
					int created = dateCursor.getInt(dateCursor.getColumnIndex("created"));
					int expire = dateCursor.getInt(dateCursor.getColumnIndex("expire_date"));
					if (created > 0) {
						// With no expiry, the range ends 31557600 later, which is 365.25 × 86400.
						// For example, created 1000000 gives expire 32557600.
						if (expire <= 0) expire = created + 31557600;
						dateText.setText(CardUtils.formatDateDayMonthYear(created, getResources().getConfiguration().locale));
					}

					// If created is 0 or less but expire is positive, only " - <expire>" is
					// appended to whatever text the view already holds.
					if (expire > 0) {
						dateText.append(StringUtils.builderOf(" - ").append(CardUtils.formatDateDayMonthYear(expire, getResources().getConfiguration().locale)).toString());
					}
				}
				if (dateCursor != null) dateCursor.close();

			}
			
			Point deviceDisplay = new Point();
			WindowManager wm = getActivity().getWindowManager();
			Display deviceDisplay1;
			int devicewidth, deviceheight;
			String legalContact = CardUtils.getUsername(getActivity());
			usernameText.setText(legalContact);

			// API 13 and above use getSize. Older devices use the older getWidth and getHeight
			// calls.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				wm.getDefaultDisplay().getSize(deviceDisplay);
				devicewidth = deviceDisplay.x;
				deviceheight = deviceDisplay.y;		
			}
			else {
				deviceDisplay1 = wm.getDefaultDisplay();
				devicewidth = deviceDisplay1.getWidth();
				deviceheight = deviceDisplay1.getHeight();				
			}
	        
			try {
			if (cc != null && cc.getCount() > 0) {
				// Every matching row decodes and replaces the image, so the last row wins.
				while (cc.moveToNext()) {
					byte[] imgData = cc.getBlob(cc.getColumnIndex("img"));
					key = imgData.length + ";";
					// downsample on low and medium density screens
					int densityX = getActivity().getResources().getDisplayMetrics().densityDpi;
					int length = imgData.length;
					int inSample = 1;
					// A medium-density screen decodes at half width and height, and a low-density
					// screen at a quarter. Every other density decodes at full size.
					switch (densityX) {
					case DisplayMetrics.DENSITY_MEDIUM:
						inSample = 2;
						break;
					case DisplayMetrics.DENSITY_LOW:
						inSample = 4;
						break;
					}
		            
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = inSample;
					Bitmap bitMap = BitmapFactory.decodeByteArray(imgData,
							0, length, options);

					// Crop image to fit card size
					int imageWidth = bitMap.getWidth();
					int imageHeight = bitMap.getHeight();
					int croppedWidth;
					int croppedHeight;
					// use screen width to base image scaling and aspect ratio
					boolean screenNsurfaceAlign = true;
					if (deviceheight > devicewidth) {
						screenNsurfaceAlign = false;
					}
					double goldenRatioPortrait = 1.61803398875;
					// Scales fixed design sizes to the decoded image. For example, a
					// 760-pixel-high bitmap gives 2.0.
					double linearScale = (imageHeight / 380.0);

					double widthAdjust = 517;
					double heightAdj = 321;

					double surfaceWidth;
					double surfaceHeight;
					// After the next swap, this ratio is always the long screen side divided by
					// the short one, so it is at least 1.
					double imageAspectPortrait = ((double) devicewidth/ (double) deviceheight); // W/H
					
					if (!screenNsurfaceAlign) {
						imageAspectPortrait = ((double) deviceheight/(double) devicewidth); // H/W																						
					} 
					// regularize standard ratio to golden ratio
					// ===========================================
					if (imageAspectPortrait < goldenRatioPortrait) {
						surfaceWidth = widthAdjust * linearScale;
						if (surfaceWidth > imageWidth) {
							surfaceWidth = imageWidth;
						}
						surfaceHeight = surfaceWidth / imageAspectPortrait;
						if (!screenNsurfaceAlign) {
							//device height > width
							surfaceHeight = surfaceWidth * imageAspectPortrait;
						} 
					} else {
						surfaceHeight = heightAdj * linearScale;
						if (surfaceHeight > imageHeight) {
							surfaceHeight = imageHeight;
						}
						surfaceWidth = surfaceHeight
								* imageAspectPortrait;
						if (!screenNsurfaceAlign) {
							//device height > width
							surfaceWidth = surfaceHeight / imageAspectPortrait;
						}
					}
					// crop image based on new size
					if (surfaceHeight > imageHeight) {
						surfaceHeight = imageHeight;
					}
					if (surfaceWidth > imageWidth) {
						surfaceWidth = imageWidth;
					}
					croppedHeight = (int) surfaceHeight;
					croppedWidth = (int) surfaceWidth;

					// start crop and mask creation
					// drawing roundedbitmap
					Bitmap imageCanvas = Bitmap.createBitmap(croppedWidth, croppedHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(imageCanvas);
					Paint paint = new Paint();
					Rect rect = new Rect(0, 0, croppedWidth, croppedHeight);
					RectF roundRect = new RectF(0, 0, croppedWidth, croppedHeight);
					RectF overlay = new RectF(0, 0, croppedWidth, croppedHeight);
					
					paint.setAntiAlias(true);
					paint.setColor(Color.WHITE);
					
					// fill the canvas with transparency
					paint.setStyle(Paint.Style.FILL);
					canvas.drawARGB(0, 0, 0, 0);
					// draw rounded rectangle
					int roundPx1 = (int) (linearScale * 16.0);
					canvas.drawRoundRect(roundRect, roundPx1, roundPx1, paint);
					
					// SRC_IN keeps the photo only where the white rounded rectangle was painted,
					// leaving transparent corners. This is why the target is ARGB_8888 rather than
					// RGB_565.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					// Centres the crop. For example, width 1000 and surface 361.1 give (int)638.9
					// / 2 = 319.
					int getX = (int) (imageWidth - surfaceWidth) / 2;
					int getY = (int) (imageHeight - surfaceHeight) / 2;
					final Bitmap source = Bitmap.createBitmap(bitMap, getX, getY, croppedWidth, croppedHeight);
					canvas.drawBitmap(source, rect, overlay, paint);
					cardImage.setImageBitmap(imageCanvas);
				}
			}
			} finally {
				// The image cursor is closed even if decoding or cropping throws.
				if (cc != null) cc.close();
			}
		}
		else {
	        final Activity activity = getActivity();
	        if (imageUrl != null) {
	        	ImageLoader.getInstance(activity).loadImage(imageUrl, cardImage,
	        			ResourcesCompat.getDrawable(getResources(), R.drawable.card_thumbnail_loading, null), 0, 0);
	        }
		}
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved only once position has been set, so a fresh fragment writes nothing.
		if(position != null) {
			outState.putInt("position", position);			
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState){
		super.onViewStateRestored(savedInstanceState);
		// check if view recreated after rotation
		if (savedInstanceState != null) {
			// Same default applies here: a missing key restores 0.
			Integer pos = savedInstanceState.getInt("position");
			if (pos != null) {
				position = pos;
			}			
		}
	}
}
