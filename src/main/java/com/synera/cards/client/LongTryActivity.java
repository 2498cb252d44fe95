/*
 * Try-on screen that lays a product image over a photo of the person. onCreate reads the chosen
 * Order, the product list and the position from the intent and loads the cached preview photo. It
 * also builds a scale detector, a rotation detector and a touch listener on the output layout, all
 * with this activity. scaleOverlay and rotateOverlay keep the overlay's running scale and angle,
 * and showOrderAt swaps in another product. shareImage renders the output layout to a JPEG in the
 * cache, exposes it through a FileProvider and opens a chooser of send targets plus a Save entry.
 * A receiver for the "finishlongtong" broadcast lives from the first onResume until onDestroy.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.synera.cards.client.adapters.ProductAdapter;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LongTryActivity extends AppCompatActivity {

    ImageView personImage;
    ImageView overlay;
    private ImageView brandLogo;
    private RecyclerView productList;
    private Order order;
    private Bundle arguments;
    private int position;
    private ArrayList products;
    private BroadcastReceiver finishReceiver;
    private TextView productName;
    Context context;
    View outputLayout;
    View labelPreview;
    ScaleGestureDetector scaleDetector;
    RotationGestureDetector touchHandler;
    float lastX;
    float lastY;
    float imageStartX;
    float imageStartY;
    float touchStartX;
    float touchStartY;
    int dragPointerId;
    int activePointerId;
    /**
     * Running product of all pinch factors applied by scaleOverlay; 1.0 is the unscaled overlay.
     */
    float scaleFactor = 1.0F;
    int topOffset = 1;
    /**
     * Running total passed to View.setRotation, so it is in degrees.
     */
    float rotationAngle = 0.0F;
    int[] overlayLocation = new int[2];
    int[] containerLocation = new int[2];
    boolean dragging = false;
    /**
     * Midpoint of the first two pointers, kept by LongTryTouchListener for the rotation listener.
     */
    float focusX;
    float focusY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_try);
        // 8dp converted to pixels using the horizontal dpi
        topOffset = Math.round((float)getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 8);
        final Intent intent = getIntent();
        // Without extras, order and products stay null and position stays 0; a null order leaves
        // the overlay, name and logo unloaded.
        if(intent != null){
            arguments = intent.getExtras();
            if(arguments != null){
                order = (Order)arguments.getSerializable("product");
                products = (ArrayList) arguments.getSerializable("products");
                position = arguments.getInt("position");
            }
        }

        context = this;
        Toolbar mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        personImage = (ImageView) findViewById(R.id.person_image);

        productName = (TextView) findViewById(R.id.product_name);

        File imageFile = new File(getCacheDir() + "/previewImage.jpg");
        scaleDetector = new ScaleGestureDetector(LongTryActivity.this, new LongTryScaleListener(this));
        touchHandler = new RotationGestureDetector(new LongTryGestureListener(this, null));
        labelPreview = findViewById(R.id.labelPreview);
        productList = (RecyclerView) findViewById(R.id.listproduct);
        productList.setAdapter(new ProductAdapter(this, products, position, this));
        productList.scrollToPosition(position);
        findViewById(R.id.btn_share).setOnClickListener(new LongTryShareClickListener(this));

        imageStartX = 0;
        imageStartY = 0;
        // Disk and memory caching are off because the photo always lives at the same path, so a
        // retaken photo is read afresh rather than served from cache.
        final RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(this).applyDefaultRequestOptions(options).load(imageFile).into(personImage);
        personImage.getViewTreeObserver().addOnGlobalLayoutListener(new LongTryLayoutListener(this));
        overlay = (ImageView) findViewById(R.id.overlay);

        brandLogo = (ImageView) findViewById(R.id.brand_logo);


        loadOrderImages(order);

        outputLayout = findViewById(R.id.output_layout);
        outputLayout.setOnTouchListener(new LongTryTouchListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.try_long_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onResume stays active through pauses and is released only
        // here.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.camera_retake:

                // Reopens the camera with the same product, products and position extras. This
                // activity is not finished here, so it stays below the camera on the back stack.
                Intent cameraIntent = new Intent(this, LongCameraLegacyActivity.class);
                if (arguments != null)
                    cameraIntent.putExtras(arguments);
                startActivity(cameraIntent);
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant for request 1247 goes straight on to shareImage; a denied or cancelled
            // request only shows a toast.
            case 1247:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                } else {

                    CardUtils.showToast("For share image please enable storage permission", context);
                }
                return;

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("finishlongtong");
        // Registering only while the field is null keeps repeated onResume calls from adding
        // duplicate receivers.
        if (finishReceiver == null) {
            finishReceiver = new LongTryFinishReceiver(this);
            registerReceiver(finishReceiver, intentFilter);
        }

    }

    /**
     * The snapshot is taken at the layout's current size, so it shows the overlay with the drag,
     * scale and rotation it has at that moment.
     */
    public void shareImage() {
        final PackageManager pm = context.getPackageManager();

        Intent openInChooser = new Intent(Intent.ACTION_SEND);

        // Convert the image to Bitmap and get the URI
        Context inContext = context;
        View output = outputLayout;
        // The layout must already be measured: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap inImage = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(inImage);
        // The background, or white when there is none, is painted first because JPEG keeps no
        // alpha, so see-through areas get a solid colour.
        Drawable bgDrawable =output.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        output.draw(canvas);

        Uri uri = cacheBitmap(inContext, inImage);
        if (uri == null) {
            CardUtils.showToast("Could not prepare image for sharing", context);
            return;
        }

        openInChooser.setAction(Intent.ACTION_SEND);
        openInChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openInChooser.setDataAndType(uri, getContentResolver().getType(uri));
        openInChooser.putExtra(Intent.EXTRA_STREAM, uri);
        openInChooser.setType("image/*");


        // Each activity that can take the image send gets its own package-targeted copy with its
        // label and icon, so it can sit in the initial list next to Save.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(openInChooser, 0);
        List intentList = new ArrayList();
        int resInfoSize = resInfo.size();
        for (int i = 0; i < resInfoSize; i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.getIconResource()));
        }

        // The Save entry opens SaveActivity in this app with the image uri and the order's card
        // id.
        Intent saveIntent = new Intent(context, SaveActivity.class);
        saveIntent.putExtra("image_uri", uri);
        saveIntent.putExtra("card_id", order.cardId);
        intentList.add(new LabeledIntent(saveIntent, "com.synera.cards.megold", "Save", R.drawable.ic_image_save));
        // convert intentList to array
        Intent chooser = Intent.createChooser(openInChooser, "Share");

        // The initial intents are listed ahead of the chooser's own matches for openInChooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                (LabeledIntent[]) intentList.toArray(new LabeledIntent[intentList.size()]));
        startActivity(chooser);
    }

    /**
     * Rotation and scale are not reset, so the new product's overlay keeps the transform the user
     * already applied.
     */
    public void showOrderAt(Order order, int position) {
        this.loadOrderImages(order);
    }

    /**
     * Adds angle to the total rather than setting it, so turns of 10 then -4 leave 6 degrees. The
     * pivot is reset to the overlay centre on each call using integer division, so a 301 px wide
     * overlay pivots at 150.
     */
    void rotateOverlay(float angle, float focusX, float focusY) {
        rotationAngle += angle;
        overlay.setPivotX(overlay.getWidth() / 2);
        overlay.setPivotY(overlay.getHeight() / 2);
        overlay.setRotation(rotationAngle);
    }

    /**
     * Multiplies into the running factor, so pinches of 1.2 then 0.5 leave 0.6 on both axes; no
     * bound is applied here.
     */
    void scaleOverlay(float factor) {
        scaleFactor *= factor;
        overlay.setScaleX(scaleFactor);
        overlay.setScaleY(scaleFactor);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to images/image.jpg in the cache, overwriting the
     * previous share, and returns its content uri. On an IOException it returns null, which
     * shareImage checks. The authority must match a FileProvider declared for this app whose paths
     * cover that folder, or getUriForFile throws IllegalArgumentException.
     */
    public Uri cacheBitmap(Context inContext, Bitmap inImage) {
        File dir = new File(inContext.getCacheDir(), "images");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(dir + "/image.jpg");

            inImage.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.close();
        } catch (IOException ioException) {
            ioException.getLocalizedMessage();
            ioException.printStackTrace();
            return null;
        }
        String imagePath = dir + "/image.jpg";
        return FileProvider.getUriForFile(inContext, "com.synera.cards.megold.provider", new File(imagePath));
    }

    private void loadOrderImages(Order order) {

        // Image variant number: 2 unless the screen density is above 2, then the density rounded
        // up. So 2.625 gives 3, and 1.5 stays 2.
        int desTranslate = 2;


        final RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        float density = getResources().getDisplayMetrics().density;
        if(density > 2){
            desTranslate = (int)Math.ceil(density);
        }


        if(order != null) {

            String baseUrl = ServerUrls.baseUrl +order.imagePath;
            // Drops the last path segment of the image path and appends the variant, so a path
            // ending in /products/12/img.png becomes .../products/12/3.
            String uri = baseUrl.substring(0, baseUrl.lastIndexOf('/')) +"/"+ desTranslate  ;
            Glide.with(this).applyDefaultRequestOptions(options).load(uri).into(overlay);
            productName.setText(order.name);
            String logoUri = ServerUrls.baseUrl + order.logoPath;
            Glide.with(this).applyDefaultRequestOptions(options).load(logoUri).into(this.brandLogo);
        }
    }



}
