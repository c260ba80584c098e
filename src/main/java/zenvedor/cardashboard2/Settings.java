/*
 * Builds the settings screen by injecting buttons into a scrolling RelativeLayout through
 * MyButton: one checkbox for the double-tap option, five buttons that open sub-screens, and a
 * backlight button that opens a color picker. After each injectButton call, the click listener is
 * attached to the view found by getLastViewId, so each listener has to be set before the next
 * button is injected. Every change made here raises the static newSettings flag, which SoundChoice
 * also raises. The ad block is created last and is disposed when the user leaves with Back.
 */
package zenvedor.cardashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Settings extends Activity {


	PrefClass prefs;
    /**
     * Shared static flag set to true whenever a setting changes here or in SoundChoice; nothing in
     * this class sets it back to false.
     */
    static boolean newSettings = false;


	private MyAds myAds;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		prefs = PrefClass.getInstance(this);
	    final MyButton injector = new MyButton(this);

		RelativeLayout settingLayout = findViewById(R.id.prefs_layout);
		new Refresh(settingLayout);
        ScrollView scroll = findViewById(R.id.scrollSettings);

        // A focusable ScrollView with FOCUS_BEFORE_DESCENDANTS takes focus ahead of its children,
        // so no injected child grabs focus and scrolls the list when the screen opens.
        scroll.setFocusableInTouchMode(true);
        scroll.setDescendantFocusability( ViewGroup.FOCUS_BEFORE_DESCENDANTS );

		injector.addFirstViews(settingLayout);

		// The last argument is the initial checked state. The click handler flips the stored value
		// and reloads the check image into the clicked view, so that view must be an ImageView.
		injector.injectButton(settingLayout, " Settings on double tap",injector.BG_CHK, prefs.getShowThis());
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			prefs.setShowThis(!prefs.getShowThis());
			Picasso.get().load(prefs.getShowThis()? R.drawable.checkyes : R.drawable.checkno).fit().into((ImageView) view);
			newSettings = true;
		});
		
		injector.injectButton(settingLayout, "Sound", injector.SM_NRM_LEFT);
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SoundChoice.class);
			// CLEAR_TOP brings an existing SoundChoice instance to the top and closes any
			// activities above it, instead of stacking a second copy; the other navigation buttons
			// use the same flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		});

		injector.injectButton(settingLayout,"Elements",injector.SM_NRM_RIGHT);
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Elements.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		});

		injector.injectButton(settingLayout, "Background",injector.SM_NRM_LEFT);
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ChooseBack.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		});

		injector.injectButton(settingLayout,"Indicators",injector.SM_NRM_RIGHT);
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ChooseIndicators.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		});

		injector.injectButton(settingLayout,"Place, size",injector.SM_NRM_LEFT);
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), PositionSize.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		});

		injector.injectButton(settingLayout,"Backlight",injector.SM_NRM_RIGHT);
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);

			int upDefault = 0;
            // The picker needs a starting color: the stored custom color if one was chosen,
            // otherwise a row of this table picked by getBackInd(). The table has 17 rows, so
            // getBackInd() must return 0 to 16 here; each row's first three entries are passed to
            // Color.rgb as red, green and blue.
            if(!prefs.getnewColor()) {
                int def [][] = new int[][]{{0, 6, 255,1},
                                                   {255, 108, 0,1},
                                                   {228, 255, 0,1},
                                                   {0, 24, 255,1},
                                                   {255, 96, 0,1},
                                                   {151, 27, 2,1},
                                                   {171, 53, 1,1},
                                                   {144, 44, 5,1},
                                                   {145, 99, 0,1},
                                                   {64, 3, 175,1},
                                                   {0, 63, 70,1},
                                                   {255, 122, 4,1},
                                                   {8, 93, 128,1},
                                                   {3, 61, 111,1},
                                                   {136, 78, 2,1},
                                                   {11, 8, 174,1},
                                                   {0,0,0,1}};

                upDefault = Color.rgb(def[prefs.getBackInd()][0], def[prefs.getBackInd()][1], def[prefs.getBackInd()][2]);
            }


			// OK stores the picked color and marks it as custom. Reset clears that mark, so the
			// next opening falls back to the table default. Cancel changes nothing.
			var listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					prefs.setLightColor(color);
					prefs.setnewColor(true);
					newSettings = true;
				}

				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
					// cancel was selected by the user
				}

				public void onReset(AmbilWarnaDialog dialog) {
					prefs.setnewColor(false);
					newSettings = true;
				}

			};
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(Settings.this, prefs.getnewColor()?prefs.getLightColor():upDefault, listener);
			// ambilwarna's dialog has OK and Cancel only, so Reset is added as its neutral button.
			dialog.getDialog().setButton(DialogInterface.BUTTON_NEUTRAL, "Reset", (d, which) -> listener.onReset(dialog));
			dialog.show();
		});

		// Created after all buttons, so showWhenReady receives the id of the last injected one.
		myAds = new MyAds(this, Settings.this,settingLayout, "Settings",535);
		myAds.showWhenReady(injector.getLastViewId());
	}



	/**
	 * Empty override without a super call, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}






	/**
	 * Press feedback: clears any running animation, jumps the view to 75% scale with zero-duration
	 * animators, then jumps back to full size after a 50 ms delay.
	 */
	void clickAnimation(View view){
		view.clearAnimation();
		AnimatorSet set = new AnimatorSet();
		
		AnimatorSet aset1 = new AnimatorSet();
		AnimatorSet aset2 = new AnimatorSet();

		aset1.playTogether(
	            ObjectAnimator.ofFloat(view, "scaleX", 0.75f),
	            ObjectAnimator.ofFloat(view, "scaleY", 0.75f));
		aset1.setDuration(0);
		
		aset2.playTogether(
	            ObjectAnimator.ofFloat(view, "scaleX", 1.0f),
	            ObjectAnimator.ofFloat(view, "scaleY", 1.0f));
		aset2.setDuration(0); 
		aset2.setStartDelay(50);
		
		
		set.playSequentially(
				aset1,
				aset2);
		set.start();
	}


	@Override
	public void onBackPressed() {

		// Ads are disposed only here, after the activity has handled Back.
		super.onBackPressed();

		myAds.dispose();
	}

	



}
