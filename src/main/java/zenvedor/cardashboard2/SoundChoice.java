/*
 * Shows four mutually exclusive checkboxes for the engine sound and stores the choice in
 * PrefClass. Sounds 1 to 3 set the sound number and turn sound on, while No sound turns sound off
 * and stores number 4. Each click checks its own box, unchecks the other three by finding them
 * through getIDfromTag, then raises Settings.newSettings. A box starts checked when getSoundNr()
 * equals its number, and No sound starts checked when getSound() is false.
 */
package zenvedor.cardashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

public class SoundChoice extends Activity {
    private PrefClass prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundchoice);

		MyButton injector = new MyButton(this);
		prefs = PrefClass.getInstance(this);



        RelativeLayout settingLayout = findViewById(R.id.soudChoiceLayout);
        new Refresh(settingLayout);


		injector.addFirstViews(settingLayout, 195);
		injector.injectButton(settingLayout, " Engine sound 1", injector.BG_CHK, prefs.getSoundNr() == 1);
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			prefs.setSoundNr(1);
			prefs.setSound(true);
			Picasso.get().load(R.drawable.checkyes).fit().into((ImageView) view);
			// The other boxes are found by their tag, which is the label plus "_check". These
			// strings must therefore match the labels passed to injectButton exactly, leading
			// space included.
			Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 2_check")));
			Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 3_check")));
			Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " No sound_check")));
			Settings.newSettings = true;
		});

		injector.injectButton(settingLayout, " Engine sound 2",injector.BG_CHK,prefs.getSoundNr() == 2 );
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			prefs.setSoundNr(2);
			prefs.setSound(true);
			Picasso.get().load(R.drawable.checkyes).fit().into((ImageView) view);
			Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 1_check")));
			Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 3_check")));
            Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " No sound_check")));
			Settings.newSettings = true;
		});

		injector.injectButton(settingLayout, " Engine sound 3",injector.BG_CHK, prefs.getSoundNr() == 3);
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			prefs.setSoundNr(3);
			prefs.setSound(true);
			Picasso.get().load(R.drawable.checkyes).fit().into((ImageView) view);
            Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 1_check")));
            Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 2_check")));
            Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " No sound_check")));
			Settings.newSettings = true;
		});

		injector.injectButton(settingLayout," No sound",injector.BG_CHK,!prefs.getSound() );
		findViewById(injector.getLastViewId()).setOnClickListener(view -> {
			clickAnimation(view);
			// Number 4 lies outside the 1 to 3 range, so none of the engine boxes starts checked
			// when the screen reopens.
			prefs.setSound(false);
			prefs.setSoundNr(4);
			Picasso.get().load(R.drawable.checkyes).fit().into((ImageView) view);
            Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 1_check")));
            Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 2_check")));
            Picasso.get().load(R.drawable.checkno).fit().into((ImageView) findViewById(getIDfromTag(injector, " Engine sound 3_check")));
			Settings.newSettings = true;
		});

	}

    /**
     * Scans the injector's view ids in order and returns the first id whose view tag matches t, or
     * -1 if none does. The tag acts as a regular expression against t, so a tag without
     * metacharacters compares as plain equality, and a null tag is compared as the text "null".
     */
    public int getIDfromTag(MyButton injector, String t){
	    for(int i=0;i<injector.getViewIDs().size();i++){

	    	if(t.matches(findViewById(injector.getViewIDs().get(i)).getTag() + "")) return injector.getViewIDs().get(i);
        }
        return -1;
    }

	/**
	 * Same press feedback as in Settings: an instant shrink to 75% and a return to full size 50 ms
	 * later.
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

	/**
	 * Empty override with no super call, so no instance state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}




}
