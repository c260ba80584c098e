/*
 * Redirects straight to the Settings activity, starting it in a new task with any activities above
 * it cleared, then closes itself at once.
 */
package zenvedor.cardashboard2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MyPreferencesActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(this, Settings.class);
        startActivity(i);
        finish();
    }
}
