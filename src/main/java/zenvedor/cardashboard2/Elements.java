/*
 * Builds the options screen at runtime through MyButton, which appends views to the layout in
 * order. Each listener is attached right after its injectButton call, because getLastViewId
 * returns the id of the view injected last. Check buttons write the new value through a PrefClass
 * setter, swap the check image with Picasso and raise Settings.newSettings. The network options
 * act as a radio group stored as one index, and the last button opens WheelDesign.
 */
package zenvedor.cardashboard2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

/**
 * The dashboard options that PrefClass stores: check buttons for each on/off option, one of three
 * for the network icon, and the way to WheelDesign. Every change raises Settings.newSettings.
 */
public class Elements extends Activity {
    private PrefClass prefs;
    private MyButton injector;
    private RelativeLayout layout;

    /**
     * Lets a PrefClass setter be passed as a method reference, for example prefs::setclock.
     */
    private interface Option {
        void set(boolean selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elements);

        prefs = PrefClass.getInstance(this);
        injector = new MyButton(this);
        layout = findViewById(R.id.elementsLayout);
        new Refresh(layout);

        injector.addFirstViews(layout);
        checkButton(" Clock", prefs.getclock(), prefs::setclock);
        checkButton(" 24-hour clock", prefs.getformat24h(), prefs::setformat24h);
        checkButton(" Wheel with engine off", prefs.getwheel(), prefs::setwheel);
        checkButton(" No dashboard", prefs.getNoDashCheck(), prefs::setNoDashCheck);
        checkButton(" No on/off button", prefs.getNoOnCheck(), prefs::setNoOnCheck);
        checkButton(" One-click gas", prefs.getOneClickGas(), prefs::setOneClickGas);
        checkButton(" Light follows background", prefs.getChangeColorWithBackground(), prefs::setChangeColorWithBackground);

        // The network icon: none (0), Wi-Fi (1) or mobile (2), one checked at a time.
        injector.injectButton(layout, "Network icon", injector.TEXT);
        String[] networkLabels = {" No network icon", " Wi-Fi signal", " Mobile network"};
        // Holds the three view ids, so that any listener can redraw all three check images.
        int[] networkChecks = new int[networkLabels.length];
        for (int i = 0; i < networkLabels.length; i++) {
            // The option whose index equals the stored status starts checked.
            injector.injectButton(layout, networkLabels[i], injector.BG_CHK, prefs.getConnectionStatus() == i);
            networkChecks[i] = injector.getLastViewId();
            // A final copy of i, so each lambda keeps its own index.
            final int status = i;
            findViewById(networkChecks[i]).setOnClickListener(view -> {
                prefs.setConnectionStatus(status);
                // Clicking Wi-Fi signal (status 1) loads checkyes into index 1 and checkno into 0
                // and 2. Clicking the option that is already checked keeps it checked, so one
                // option is always selected.
                for (int k = 0; k < networkChecks.length; k++) {
                    Picasso.get().load(k == status ? R.drawable.checkyes : R.drawable.checkno).fit()
                            .into((ImageView) findViewById(networkChecks[k]));
                }
                Settings.newSettings = true;
            });
        }

        injector.injectButton(layout, "Wheel design", injector.NRM);
        findViewById(injector.getLastViewId()).setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), WheelDesign.class);
            // CLEAR_TOP reuses a WheelDesign already in the task instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    /**
     * A check button whose check image flips the option it stands for.
     */
    private void checkButton(String label, boolean selected, Option option) {
        injector.injectButton(layout, label, injector.BG_CHK, selected);
        // A one-element array, because a lambda cannot assign a local variable. It keeps this
        // button's state, starting from the stored value, and never reads PrefClass again.
        final boolean[] checked = {selected};
        findViewById(injector.getLastViewId()).setOnClickListener(view -> {
            // Flips the local copy and then writes it, so the image and the preference always
            // agree.
            checked[0] = !checked[0];
            option.set(checked[0]);
            Picasso.get().load(checked[0] ? R.drawable.checkyes : R.drawable.checkno).fit().into((ImageView) view);
            Settings.newSettings = true;
        });
    }
}
