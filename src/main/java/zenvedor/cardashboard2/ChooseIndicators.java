/*
 * Lets the user assign one of five measurements to each of three dashboard indicators through
 * three spinners that share one adapter and one listener. Each selection is stored in PrefClass by
 * position, from 0 for CPU to 4 for acoustic noise, and raises Settings.newSettings. Choosing
 * acoustic noise without the record-audio permission instead requests that permission, with ind
 * recording which spinner asked. onRequestPermissionsResult then either stores position 4 for that
 * spinner or resets spinners. A Restore defaults button writes positions 0, 1 and 2 back to both
 * prefs and spinners.
 */
package zenvedor.cardashboard2;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class ChooseIndicators extends Activity {

    private PrefClass p;

    private Spinner spinner_first_6, spinner_second_6, spinner_third_6;

    private Typeface typeface;

    private DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Set from the display metrics in onCreate. rel_6, including its use in the spinner listener,
     * depends on it being set first.
     */
    private float screenHeight;

    /**
     * Cached record-audio grant, read in onCreate and refreshed by the permission callback; the
     * listener checks this flag rather than querying the system.
     */
    private boolean permissionGranted;

    /**
     * Same height scaling used for layout: 170 units on a 1920-pixel-tall screen is about 476
     * pixels.
     */
    float rel_6(float prop){
        return (0.0014583f * screenHeight * prop);
    }

    /**
     * Spinner positions map to these labels, and position 4 is the only one that needs
     * RECORD_AUDIO.
     */
    private String[] items = new String[] { "CPU", "RAM", "Network traffic", "Temperature", "Acoustic noise" };
    private String[] permissions = { Manifest.permission.RECORD_AUDIO };

    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    /**
     * Which spinner (0, 1 or 2) last reported a selection. The starting value 10 matches none of
     * them, so a permission result before any selection changes no indicator.
     */
    private int ind = 10;

    private AdapterView.OnItemSelectedListener spinnerListener_6 =
            new AdapterView.OnItemSelectedListener() {
                // The child at index 0 is the view shown in the closed spinner, and it is restyled
                // on every selection with a pixel text size from rel_6(15).
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#117b96"));
                    ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, rel_6(15));
                    ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
                    ((TextView) parent.getChildAt(0)).setTypeface(typeface);

                    // Spinners are told apart by view id. Each case sets ind first, because the
                    // permission callback reads it to know which indicator to change.
                    switch (parent.getId()) {
                        case R.id.whats_on_first_6:
                            ind = 0;

                            // Position 4 is stored only when the permission is already held;
                            // otherwise the pref keeps its old value until the callback decides.
                            if(selectedItemPosition == 4){
                                if(!permissionGranted){
                                    ActivityCompat.requestPermissions(ChooseIndicators.this,
                                            permissions,
                                            REQUEST_RECORD_AUDIO_PERMISSION);
                                }else{
                                    p.setFirstIndicator(selectedItemPosition);
                                    Settings.newSettings = true;
                                }
                            } else {
                                p.setFirstIndicator(selectedItemPosition);
                                Settings.newSettings = true;
                            }

                            break;

                        // Same flow as the first spinner, applied to the second indicator.
                        case R.id.whats_on_second_6:
                            ind = 1;

                            if(selectedItemPosition == 4){
                                if(!permissionGranted){
                                    ActivityCompat.requestPermissions(ChooseIndicators.this,
                                            permissions,
                                            REQUEST_RECORD_AUDIO_PERMISSION);
                                }else{
                                    p.setSecondIndicator(selectedItemPosition);
                                    Settings.newSettings = true;
                                }
                            } else {
                                p.setSecondIndicator(selectedItemPosition);
                                Settings.newSettings = true;
                            }
                            break;

                        // Same flow again, applied to the third indicator.
                        case R.id.whats_on_third_6:
                            ind = 2;

                            if(selectedItemPosition == 4){
                                if(!permissionGranted){
                                    ActivityCompat.requestPermissions(ChooseIndicators.this,
                                            permissions,
                                            REQUEST_RECORD_AUDIO_PERMISSION);
                                }else{
                                    p.setThirdIndicator(selectedItemPosition);
                                    Settings.newSettings = true;
                                }
                            } else {
                                p.setThirdIndicator(selectedItemPosition);
                                Settings.newSettings = true;
                            }
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseind_6);

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        permissionGranted =
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED;

        p = PrefClass.getInstance(this);
        MyButton bv = new MyButton(this);

        screenHeight = metrics.heightPixels;

        typeface = Typeface.create("sans-serif", Typeface.NORMAL);

        TextView comment_6 =  findViewById(R.id.comment_6);
        TextView first_txt_6 =  findViewById(R.id.first_txt_6);
        TextView second_txt_6 =  findViewById(R.id.second_txt_6);
        TextView third_txt_6 =  findViewById(R.id.third_txt_6);
        spinner_first_6 = findViewById(R.id.whats_on_first_6);
        spinner_second_6 = findViewById(R.id.whats_on_second_6);
        spinner_third_6 = findViewById(R.id.whats_on_third_6);
        Button set_defaults_6 = findViewById(R.id.set_defaults_6);
        clickListener_6(set_defaults_6);


        // One adapter instance backs all three spinners, so they offer the same list in the same
        // order.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,items);
        spinner_first_6.setAdapter(adapter);
        // Initial selections come from the stored positions, which must lie in 0 to 4 to match the
        // item list.
        spinner_first_6.setSelection(p.getFirstIndicator());

        spinner_second_6.setAdapter(adapter);
        spinner_second_6.setSelection(p.getSecondIndicator());

        spinner_third_6.setAdapter(adapter);
        spinner_third_6.setSelection(p.getThirdIndicator());

        // The shared listener is attached only after the initial selections are set.
        spinner_first_6.setOnItemSelectedListener(spinnerListener_6);
        spinner_second_6.setOnItemSelectedListener(spinnerListener_6);
        spinner_third_6.setOnItemSelectedListener(spinnerListener_6);



        // Widths and heights are passed already scaled by rel_6, and the remaining numbers are
        // passed unscaled.
        bv.crView(comment_6, "Choose what to put on each indicator", 21, Color.parseColor("#117b96"),rel_6(330), RelativeLayout.LayoutParams.WRAP_CONTENT,0,20,0,0,true);
        bv.crView(first_txt_6, "First:", 18, Color.parseColor("#117b96"),rel_6(170), rel_6(39.2f),0,40,2.5f,0,true);
        bv.crView(second_txt_6, "Second:", 18, Color.parseColor("#117b96"),rel_6(170), rel_6(39.2f),0,20,2.5f,0,true);
        bv.crView(third_txt_6, "Third:", 18, Color.parseColor("#117b96"),rel_6(170), rel_6(39.2f),0,20,2.5f,0,true);
        bv.crView(set_defaults_6, "Restore defaults", 19, Color.parseColor("#117b96"), Gravity.CENTER,rel_6(170), rel_6(39.2f),0,40,0,0,true);
        bv.crView(spinner_first_6,rel_6(170f), rel_6(39.2f),2.5f,40,0,0,true);
        bv.crView(spinner_second_6, rel_6(170), rel_6(39.2f),2.5f,20,0,0,true);
        bv.crView(spinner_third_6,rel_6(170), rel_6(39.2f),2.5f,20,0,0,true);




    }

    /**
     * On ACTION_DOWN the view animates, the Restore defaults case runs, and performClick is
     * called; ACTION_UP calls performClick again. Returning false leaves the event to the view's
     * own handling.
     */
    void clickListener_6(View v) {
        v.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickAnim_6(view);
                    switch (view.getId()) {
                        // Restores the default indicators
                        case R.id.set_defaults_6:
                            // Defaults give each indicator a distinct measurement: first CPU,
                            // second RAM, third network traffic.
                            p.setFirstIndicator(0);
                            p.setSecondIndicator(1);
                            p.setThirdIndicator(2);

                            spinner_first_6.setSelection(0);
                            spinner_second_6.setSelection(1);
                            spinner_third_6.setSelection(2);

                            break;

                    }
                    view.performClick();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    view.performClick();

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                    break;
            }
            return false;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a matching request code updates permissionGranted; the branches below act on the
        // flag whatever the code was.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            permissionGranted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        // On denial, the spinner that asked and any other that stores acoustic noise are reset to
        // their default position (0, 1 or 2), not to their previous value.
        if (!permissionGranted){
            Toast.makeText(ChooseIndicators.this,
                    "This permission is required to measure acoustic noise",
                    Toast.LENGTH_LONG).show();

            // Example: the second spinner asked (ind 1) while the first stores 4. The first resets
            // to 0 (CPU) and the second to 1 (RAM), and the third changes only if it also stores
            // 4.
            if(ind == 0 || p.getFirstIndicator() == 4){
                spinner_first_6.setSelection(0);
                p.setFirstIndicator(0);
            }
            if(ind == 1 || p.getSecondIndicator() == 4){
                spinner_second_6.setSelection(1);
                p.setSecondIndicator(1);
            }
            if(ind == 2 || p.getThirdIndicator() == 4){
                spinner_third_6.setSelection(2);
                p.setThirdIndicator(2);
            }
        }
        else {
            // On a grant, only the spinner that asked gets position 4 stored. An ind of 10 stores
            // nothing but still raises Settings.newSettings.
            if(ind == 0){
                p.setFirstIndicator(4);
            }
            if(ind == 1){
                p.setSecondIndicator(4);
            }
            if(ind == 2){
                p.setThirdIndicator(4);
            }
            Settings.newSettings = true;
        }
    }

    /**
     * Same instant shrink to 75% and restore as ChooseBack.clickAnim, with a 51 ms start delay.
     */
    void clickAnim_6(View v) {
        //On click animation
        v.clearAnimation();
        AnimatorSet clicked = new AnimatorSet();
        AnimatorSet down = new AnimatorSet();
        AnimatorSet up = new AnimatorSet();
        down.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 0.75f),
                ObjectAnimator.ofFloat(v, "scaleY", 0.75f));
        down.setDuration(0);
        up.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1f),
                ObjectAnimator.ofFloat(v, "scaleY", 1f));
        up.setDuration(0);
        up.setStartDelay(51);
        clicked.playSequentially(down, up);
        clicked.start();
    }

    /**
     * Spinner positions after a recreation therefore come only from the prefs read in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //No super call, so no instance state is saved.
    }

}
