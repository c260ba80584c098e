/*
 * Shows the Info screen with one button that opens PrivacyPolicy with CALLED_FROM_INFO set to
 * true, which separates this entry from the consent request made at launch.
 */
package zenvedor.cardashboard2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * The Info screen: the way back to the ad personalization answer given on PrivacyPolicy.
 */
public class InfoGeneral extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        MyButton injector = new MyButton(this);
        RelativeLayout layout = findViewById(R.id.infoLayout);
        new Refresh(layout);

        injector.addFirstViews(layout);
        injector.injectButton(layout, "Ad personalization", injector.NRM);
        findViewById(injector.getLastViewId()).setOnClickListener(view -> {
            // A plain startActivity: no result is awaited, unlike the consent request made at
            // launch.
            Intent intent = new Intent(this, PrivacyPolicy.class);
            intent.putExtra("CALLED_FROM_INFO", true);
            startActivity(intent);
        });
    }
}
