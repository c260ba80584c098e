/*
 * Lets the user pick a dashboard background from sixteen bundled asset images plus one optional
 * cropped photo. The choice is previewed in an ImageView and browsed with arrows or swipes.
 * Browsing only moves the in-memory index ind. The Set button writes that index to PrefClass,
 * promotes the temporary crop file to the final one, raises Settings.newSettings and finishes,
 * while Back discards the temporary crop. The gallery button passes a storage permission check,
 * opens a picker with request code 200 and then a CropImage crop that writes to the temporary
 * file, after which onActivityResult fills the photo slot at index picNr and shows it.
 */
package zenvedor.cardashboard2;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class ChooseBack extends Activity {

    /**
     * Scales a layout size by screen height: on a 1920-pixel-tall display one unit is about 2.8
     * pixels, so relative(15) is about 42 pixels before callers truncate it with an int cast.
     */
    float relative(float prop){
        return 0.001458333f * screenHeight * prop;
    }

    private PrefClass prefs;
    private int screenHeight;
    private int screenWidth;
    private ImageView scene;

    /**
     * Preview sources by index: entries 0 to picNr-1 are asset paths, and index picNr, when
     * present, holds the cropped photo's file path, so the list has picNr or picNr+1 entries.
     */
    private ArrayList<String> backgroundsCollection = new ArrayList<>();
    /**
     * Index of the image being previewed; it can differ from the saved index until Set is pressed.
     */
    private int ind;

    /**
     * Count of bundled images, and also the list index reserved for the user photo.
     */
    private int picNr = 16;

    /**
     * File names appended to the storage folder path: the crop writes tempJPG, and Set renames it
     * to finalJPG.
     */
    private String tempJPG = "forback_temp.jpg";
    private String finalJPG = "forback.jpg";

    /**
     * Joined to the storage root by plain string concatenation when building file paths, so the
     * FOLDER_NAME string has to carry its own separators.
     */
    private String thePath;

    /**
     * NO_CACHE skips Picasso's memory cache, so a crop rewritten under the same file name is
     * decoded again rather than shown from an earlier load.
     */
    private void changeBack(String place){

        // Only the photo slot is loaded without fit(), so it keeps its decoded size, while the
        // assets are resized to the preview's bounds.
        if(ind == picNr) {
            Picasso.get().load(Uri.fromFile(new File(place))).memoryPolicy(MemoryPolicy.NO_CACHE).into(scene);
        }else{
            Picasso.get().load(Uri.fromFile(new File(place)))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .fit()
                    .into(scene);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.background);



        prefs = PrefClass.getInstance(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        thePath = getString(R.string.FOLDER_NAME);


        // Builds the paths 0.jpg to 15.jpg in order, and each path's list position is the index
        // that gets stored in prefs.
        for(int i = 0; i < picNr; i++) {
            backgroundsCollection.add("/android_asset/land/" + i + ".jpg");
        }


        RelativeLayout main = findViewById(R.id.background_layout);
        new Refresh(main);


        TextView chooseThe = findViewById(R.id.ceneterBackground);
        RelativeLayout.LayoutParams chooseThe_params = (RelativeLayout.LayoutParams)chooseThe.getLayoutParams();
        chooseThe_params.height = (int)relative(340);
        chooseThe.setLayoutParams(chooseThe_params);

        // The preview is created in code and given a generated id so that the arrows and the Set
        // button can be positioned relative to it.
        scene = new ImageView(this);
        RelativeLayout.LayoutParams scene_params = new RelativeLayout.LayoutParams((int)relative(290),(int)relative(190));
        scene_params.addRule(RelativeLayout.ALIGN_TOP);
        scene_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scene_params.topMargin = (int)relative(15);
        scene.setLayoutParams(scene_params);
        scene.setId(View.generateViewId());
        main.addView(scene);



        // The photo slot is restored only when the saved index points at it, the stored temp path
        // is not the one-space string, and that path names an existing file. Otherwise a saved
        // photo index falls back to asset 0, so the get() below cannot run past the sixteen
        // assets.
        if(prefs.getBackInd() == picNr && !prefs.getTempPhotoPath().matches(" ") && (new File(prefs.getTempPhotoPath())).isFile()){

            // Appends the slot when it is absent and overwrites it when present, which keeps the
            // list at picNr+1 entries at most.
            if(backgroundsCollection.size() == picNr){
                backgroundsCollection.add(picNr,prefs.getTempPhotoPath());
            }else{
                backgroundsCollection.set(picNr, prefs.getTempPhotoPath());
            }

        }else{
            if(prefs.getBackInd() == picNr){
                prefs.setBackIndx(0);
            }
        }

        ind = prefs.getBackInd();
        changeBack(backgroundsCollection.get(prefs.getBackInd()));


        ImageView left_arrow = new ImageView(this);
        RelativeLayout.LayoutParams left_arrow_params = new RelativeLayout.LayoutParams(
                (int)relative(30),(int)relative(48));
        left_arrow_params.addRule(RelativeLayout.ALIGN_START, scene.getId());
        left_arrow_params.topMargin = (int)relative(80);
        left_arrow.setLayoutParams(left_arrow_params);
        Picasso.get()
                .load(R.drawable.arrow)
                .rotate(180)
                .fit()
                .into(left_arrow);
        main.addView(left_arrow);

        ImageView right_arrow = new ImageView(this);
        RelativeLayout.LayoutParams right_arrow_params = new RelativeLayout.LayoutParams((int)relative(30),(int)relative(48));
        right_arrow_params.addRule(RelativeLayout.ALIGN_END, scene.getId());
        right_arrow_params.topMargin = (int)relative(80);
        right_arrow.setLayoutParams(right_arrow_params);
        Picasso.get()
                .load(R.drawable.arrow)
                .fit()
                .into(right_arrow);
        main.addView(right_arrow);

        // Steps back with wraparound: from 0 with 17 entries, ind becomes 17 and then 16, the
        // photo slot.
        left_arrow.setOnClickListener(v -> {
            clickAnim(v);
            if(ind <= 0){
                ind = backgroundsCollection.size();
            }
            ind--;
            changeBack(backgroundsCollection.get(ind));
        });

        // Steps forward and wraps to 0 past the last entry; with only the 16 assets, 15 goes to 0.
        right_arrow.setOnClickListener(v -> {
            clickAnim(v);
            ind++;
            if(ind>=backgroundsCollection.size()){
                ind = 0;
            }
            changeBack(backgroundsCollection.get(ind));

        });

        // Swipes mirror the arrows without the click animation: a left swipe steps back and a
        // right swipe steps forward.
        scene.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                if(ind <= 0){
                    ind = backgroundsCollection.size();
                }
                ind--;
                changeBack(backgroundsCollection.get(ind));
            }

            @Override
            public void onSwipeRight() {
                ind++;
                if(ind>=backgroundsCollection.size()){
                    ind = 0;
                }
                changeBack(backgroundsCollection.get(ind));
            }
        });

        Button setButton = new Button(this);
        RelativeLayout.LayoutParams setButton_params = new RelativeLayout.LayoutParams(
                (int)relative(160),(int)relative(35));
        setButton_params.addRule(RelativeLayout.BELOW,scene.getId());
        setButton_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setButton_params.topMargin = (int)relative(30);
        // The size is in raw pixels, because setText applies it with COMPLEX_UNIT_PX.
        setText(setButton, (int)relative(20),Color.parseColor("#117b96"),"Set" ,Gravity.CENTER);
        setButton.setLayoutParams(setButton_params);

        // The same rounded, translucent white drawable instance is also set on the gallery button.
        GradientDrawable roundButton = new GradientDrawable();
        roundButton.setCornerRadius(relative(8));
        roundButton.setColor(Color.parseColor("#CCFFFFFF"));
        setButton.setBackground(roundButton);
        setButton.setPadding(0,0,0,0);
        setButton.setId(View.generateViewId());

        main.addView(setButton);

        Button galleryButton = new Button(this);
        RelativeLayout.LayoutParams galleryButton_params = new RelativeLayout.LayoutParams(
                (int)relative(160),(int)relative(35));
        galleryButton_params.addRule(RelativeLayout.BELOW,setButton.getId());
        galleryButton_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        galleryButton_params.topMargin = (int)relative(15);
        setText(galleryButton, (int)relative(20),Color.parseColor("#117b96"),"My gallery" ,Gravity.CENTER);
        galleryButton.setLayoutParams(galleryButton_params);
        galleryButton.setBackground(roundButton);
        galleryButton.setPadding(0,0,0,0);

        main.addView(galleryButton);

        setButton.setOnClickListener(v -> {
            clickAnim(v);

            // Picking a background different from the saved one clears the newColor flag, but only
            // when the change-colour-with-background option is on.
            if(ind != prefs.getBackInd()){
                if(prefs.getChangeColorWithBackground()) {
                    prefs.setnewColor(false);
                }
            }

            prefs.setBackIndx(ind);

            // For the photo slot, the temp crop is renamed to the final file, and both stored
            // paths then name the final file, so a later onCreate or Back finds the committed
            // photo.
            if(ind == picNr){

                String prePath = Environment.getExternalStorageDirectory().getPath()+thePath;

                rename(new File(prePath + tempJPG),
                        new File(prePath + finalJPG));

                prefs.setPhotoPath(prePath+finalJPG);
                prefs.setTempPhotoPath(prePath+finalJPG);

            }

            // Raised just before finishing, so any code that reads Settings.newSettings sees that
            // a choice was committed.
            Settings.newSettings = true;
            finish();
        });


        // If storage permission is already held, the folder is created when missing and the picker
        // opens with request code 200. Otherwise verifyStoragePermissions has started a request,
        // and onRequestPermissionsResult repeats these same steps.
        galleryButton.setOnClickListener(v -> {
            clickAnim(v);

            if(verifyStoragePermissions(this)) {
                File folder = new File(Environment.getExternalStorageDirectory(), thePath);

                if (!folder.exists()) {
                    // A failed mkdirs shows a toast and no picker is opened.
                    boolean success = folder.mkdirs();
                    if (success) {
                        Intent intent = CropImage.getPickImageChooserIntent(this, "Select Picture", false, false);
                        startActivityForResult(intent, 200);
                    } else {
                        Toast.makeText(this, "Memory cannot be accessed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Intent intent = CropImage.getPickImageChooserIntent(this, "Select Picture", false, false);
                    startActivityForResult(intent, 200);
                }
            }
        });

    }

    /**
     * Returns true only when the source's parent folder exists, the source file exists and
     * File.renameTo succeeds, checked left to right with short-circuiting.
     */
    private boolean rename(File from, File to) {
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    public String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Runtime permissions apply only from API 23 (M), so older versions return true at once.
     * Otherwise both storage permissions must be granted; when either is missing, a request with
     * code 1 starts and false is returned, leaving the rest to the permission callback.
     */
    public Boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        1 /* requestCode */
                );
                return false;
            }
        }
        else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(grantResults.length == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                File folder = new File(Environment.getExternalStorageDirectory(), thePath);

                if (!folder.exists()) {
                    boolean success = folder.mkdirs();
                    if (success) {
                        Intent intent = CropImage.getPickImageChooserIntent(this, "Select Picture", false, false);
                        startActivityForResult(intent, 200);
                    } else {
                        Toast.makeText(this, "Memory cannot be accessed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Intent intent = CropImage.getPickImageChooserIntent(this, "Select Picture", false, false);
                    startActivityForResult(intent, 200);
                }

            } else {

                Toast.makeText(this, "Access to gallery denied", Toast.LENGTH_LONG).show();

            }
        }else{
            Toast.makeText(this, "Access to gallery denied", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the picker result, and CROP_IMAGE_ACTIVITY_REQUEST_CODE is the request code
        // CropImage uses for its own crop result.
        if(requestCode == 200 && resultCode == Activity.RESULT_OK) {

            // Resolves the chosen image's Uri from the chooser's result intent.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);


            // The crop box takes the screen's reduced proportions; for example, 1080 × 2340 has
            // gcd 180 and gives 6:13.
            int[] aspectRatio = ratio(screenWidth,screenHeight);

            // The output is resized to fit inside 1600 × 1600 and written to the temp file, not
            // the final one, so an unconfirmed crop leaves the committed photo untouched.
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.OFF)
                    .setRequestedSize(1600, 1600,CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                    .setOutputUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + thePath + tempJPG)))
                    .setAspectRatio(aspectRatio[0],aspectRatio[1])
                    .setCropMenuCropButtonTitle(" Done! ")
                    .start(this);
        }

        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The Uri returned here is the temp file given as the output Uri above.
            prefs.setTempPhotoPath(result.getUri().getPath());
            // The photo slot is selected; its index is saved only when Set is pressed.
            ind = picNr;

            // Same append-or-overwrite rule as in onCreate, so repeated crops reuse the single
            // photo slot.
            if(backgroundsCollection.size() == picNr){
                backgroundsCollection.add(picNr, prefs.getTempPhotoPath());
            }else{
                backgroundsCollection.set(picNr, prefs.getTempPhotoPath());
            }

            changeBack(backgroundsCollection.get(ind));

        }
    }

    /**
     * Shrinks the view to 75% instantly, then restores full size after a 50 ms start delay.
     * clearAnimation first drops any view animation still attached.
     */
    void clickAnim(View v) {
        v.clearAnimation();
        AnimatorSet clicked = new AnimatorSet();
        AnimatorSet down = new AnimatorSet();
        AnimatorSet up = new AnimatorSet();

        down.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 0.75f), ObjectAnimator.ofFloat(v, "scaleY", 0.75f));
        down.setDuration(0);
        up.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 1f), ObjectAnimator.ofFloat(v, "scaleY", 1f));
        up.setDuration(0);
        up.setStartDelay(50);
        clicked.playSequentially(down, up);
        clicked.start();
    }

    /**
     * Callers pass sizes already scaled by relative(), since the size is applied as pixels; the
     * typeface is bold sans-serif-light.
     */
    void setText(TextView tv,float size,int color,String text,int gravity){

        Typeface tf = Typeface.create("sans-serif-light", Typeface.BOLD);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(gravity);
        tv.setTypeface(tf);

    }

    @Override
    public void onBackPressed() {

        // Back abandons the browsed choice: the preview is cleared, the temp path reverts to the
        // committed photo path so the next onCreate shows that photo, and the unconfirmed crop
        // file is deleted.
        scene.setImageDrawable(null);

        prefs.setTempPhotoPath(prefs.getPhotoPath());
        File file2delete = new File(Environment.getExternalStorageDirectory().getPath()+thePath+tempJPG);
        file2delete.delete();

        // System.gc only requests a collection.
        System.gc();
        super.onBackPressed();

    }

    /**
     * Euclid's algorithm: gcd(1080, 1920) calls gcd(1920, 1080), gcd(1080, 840), gcd(840, 240),
     * gcd(240, 120) and gcd(120, 0), and returns 120.
     */
    int gcd(int p, int q) {
        if (q == 0) {
            return p;
        }
        return gcd(q, p % q);
    }

    /**
     * Returns {width/d, height/d}, for example {9, 16} for 1080 × 1920.
     */
    private int[] ratio(int width, int height){
        int d = gcd(width, height);
        return new int[]{width/d,height/d};
    }
}
