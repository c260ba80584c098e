/*
 * Robolectric tests of Begin as the launcher starts it, and of the screens it leads to. Each test
 * resets preferences, sets the consent answer or the open counter, and launches Begin. Because
 * Begin shows the menu or the consent request only after its splash, the tests wait with
 * idleUntil. Results from PrivacyPolicy and RateNew are fed back through receiveResult with the
 * same codes that those activities set, so each step depends on the one before.
 */
package zenvedor.cardashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Begin as the launcher starts it, the consent screen, the rate prompt and the Info screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PrefClass prefs;

    @Before
    public void setUp() throws Exception {
        prefs = TestSupport.reset();
    }

    private Begin launch() {
        // The same intent a home screen sends, so Begin sees a real launch.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Begin.class);
        return Robolectric.buildActivity(Begin.class, launch).setup().get();
    }

    /** The menu's views once the splash is over. */
    private static RelativeLayout menu(Begin begin) throws InterruptedException {
        RelativeLayout total = begin.findViewById(R.id.totalLayout);
        TestSupport.idleUntil(() -> total.getChildAt(0) instanceof ScrollView);
        // The menu sits inside the ScrollView that replaces the splash.
        return (RelativeLayout) ((ScrollView) total.getChildAt(0)).getChildAt(0);
    }

    /** Set, More, Settings and Info, in the order Begin adds them. */
    private static List<ImageView> menuButtons(RelativeLayout menu) {
        List<ImageView> buttons = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // Only clickable ImageViews count, which leaves the four menu buttons in the order
            // they were added.
            if (child instanceof ImageView && child.hasOnClickListeners()) buttons.add((ImageView) child);
        }
        return buttons;
    }

    @Test
    public void firstOpenAsksConsentThenShowsMenuWithAdUnderSet() throws Exception {
        Begin begin = launch();
        ShadowActivity shadowBegin = shadowOf(begin);
        // The consent request arrives after the splash, so the test waits for it.
        TestSupport.idleUntil(() -> shadowBegin.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowBegin.getNextStartedActivityForResult();
        assertEquals(PrivacyPolicy.class.getName(), asked.intent.getComponent().getClassName());
        // The default is true, so reading false proves that Begin sets the extra explicitly.
        assertFalse(asked.intent.getBooleanExtra("CALLED_FROM_INFO", true));

        PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class, asked.intent).setup().get();
        // On a first answer, Back leaves the screen open.
        privacy.onBackPressed();
        assertFalse("Back must not skip a first answer", privacy.isFinishing());
        TestSupport.clickText(privacy, "YES, I AGREE");
        assertTrue(privacy.isFinishing());
        // Agreeing finishes with result code 30 and stores 1.
        assertEquals(30, shadowOf(privacy).getResultCode());
        assertEquals(1, prefs.getPersonalizedConsent());

        // Passes PrivacyPolicy's code back to Begin so that the menu is built.
        shadowBegin.receiveResult(asked.intent, 30, null);
        RelativeLayout menu = menu(begin);
        List<ImageView> buttons = menuButtons(menu);
        assertEquals(4, buttons.size());
        TestSupport.idleUntil(() -> menuAd(menu) != null);
        RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) menuAd(menu).getLayoutParams();
        // The ad is placed below the first button, Set.
        assertEquals(buttons.get(0).getId(), adParams.getRule(RelativeLayout.BELOW));
    }

    private static AdView menuAd(RelativeLayout menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof AdView) return (AdView) menu.getChildAt(i);
        }
        return null;
    }

    @Test
    public void storedAnswerSkipsConsentButEveryEighthOpenAsksAgain() throws Exception {
        // A stored answer lets the menu appear without asking.
        prefs.setPersonalizedConsent(2);
        Begin begin = launch();
        menu(begin);
        assertNull(shadowOf(begin).peekNextStartedActivityForResult());

        // With the open counter at 6 beforehand, the next launch asks again even though an answer
        // is stored.
        prefs.setNrOpen(6);
        Begin seventh = launch();
        TestSupport.idleUntil(() -> shadowOf(seventh).peekNextStartedActivityForResult() != null);
        assertEquals(PrivacyPolicy.class.getName(),
                shadowOf(seventh).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void setWallpaperAsksForThisLiveWallpaperThenFallsBackToThePicker() throws Exception {
        prefs.setPersonalizedConsent(1);
        Begin begin = launch();
        ImageView set = menuButtons(menu(begin)).get(0);
        set.performClick();
        Intent sent = shadowOf(begin).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, sent.getAction());
        // The package literal has to match the app's package for the wallpaper screen to find
        // LwLauncher.
        assertEquals(new ComponentName("zenvedor.cardashboard2", LwLauncher.class.getName()),
                sent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // A device without that screen: only the generic live wallpaper chooser resolves.
        shadowOf(app).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "LiveWallpaperChooser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter chooserFilter = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter);
        set.performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(begin).getNextStartedActivityForResult().intent.getAction());
        assertEquals("Choose Car Dashboard from list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreSearchesTheStoreForTheSavedNameOrSaysNoInternet() throws Exception {
        prefs.setPersonalizedConsent(1);
        Begin begin = launch();
        ImageView more = menuButtons(menu(begin)).get(1);
        more.performClick();
        // With nothing stored under storeName in the default shared preferences, the click shows
        // the toast and starts nothing.
        assertEquals("No internet,try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(begin).peekNextStartedActivity());

        app.getSharedPreferences((String) null, Context.MODE_PRIVATE).edit().putString("storeName", "Zen Apps ").commit();
        more.performClick();
        Intent store = shadowOf(begin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The stored name goes into the query unencoded, trailing space included.
        assertEquals("market://search?q=pub:Zen Apps ", store.getData().toString());
    }

    @Test
    public void backOnAnEvenOpenAsksForARatingAndItsAnswerClosesBegin() throws Exception {
        prefs.setPersonalizedConsent(1);
        // Starting the counter at 1 gives the even open the test name refers to; the second launch
        // below is then odd, as long as each launch advances the counter by one.
        prefs.setNrOpen(1);
        Begin begin = launch();
        menu(begin);
        begin.onBackPressed();
        ShadowActivity.IntentForResult rate = shadowOf(begin).getNextStartedActivityForResult();
        assertEquals(RateNew.class.getName(), rate.intent.getComponent().getClassName());
        // Begin stays open until the rating screen answers.
        assertFalse(begin.isFinishing());
        // Result code 20 from RateNew closes Begin.
        shadowOf(begin).receiveResult(rate.intent, 20, null);
        assertTrue(begin.isFinishing());

        Begin odd = launch();
        menu(odd);
        odd.onBackPressed();
        assertNull(shadowOf(odd).peekNextStartedActivityForResult());
        assertTrue(odd.isFinishing());
    }

    @Test
    public void infoLeadsToTheConsentAnswerWhichCanBeClosedOrReset() throws Exception {
        InfoGeneral info = Robolectric.buildActivity(InfoGeneral.class).setup().get();
        TestSupport.clickText(info, "Ad personalization");
        Intent toPrivacy = shadowOf(info).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), toPrivacy.getComponent().getClassName());
        assertTrue(toPrivacy.getBooleanExtra("CALLED_FROM_INFO", false));

        PrivacyPolicy closed = Robolectric.buildActivity(PrivacyPolicy.class, toPrivacy).setup().get();
        Button close = null;
        for (View view : TestSupport.views(closed.findViewById(R.id.policy_layout))) {
            // The close button is the Button with no text; if none existed, close would stay null
            // and the click would throw.
            if (view instanceof Button && ((Button) view).getText().length() == 0) close = (Button) view;
        }
        close.performClick();
        assertTrue(closed.isFinishing());

        prefs.setPersonalizedConsent(2);
        PrivacyPolicy reset = Robolectric.buildActivity(PrivacyPolicy.class, toPrivacy).setup().get();
        TextView resetText = (TextView) TestSupport.withText(reset, "You can Reset");
        // In "You can Reset", characters 8 to 13 are the word Reset, which holds the clickable
        // span.
        ClickableSpan[] spans = ((Spanned) resetText.getText()).getSpans(8, 13, ClickableSpan.class);
        spans[0].onClick(resetText);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog clears the answer to 0 but keeps the screen open. Because it was
        // opened from Info, Back can then close it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(0, prefs.getPersonalizedConsent());
        assertFalse(reset.isFinishing());
        reset.onBackPressed();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void rateQuestionTakesTwoYesesToTheStoreAndLaterChangesNothing() throws Exception {
        // RateNew is expected to update this same NetCheck instance, which is why getStato is read
        // from it.
        NetCheck netCheck = NetCheck.getInstance(app);
        RateNew rate = Robolectric.buildActivity(RateNew.class).setup().get();
        TextView question = rate.findViewById(R.id.textRate);
        assertEquals("Enjoying this live wallpaper?", question.getText().toString());
        TestSupport.clickText(rate, "Yes!");
        // The first Yes! only changes the question; the screen stays open.
        assertEquals("How about a rating in the app store then?", question.getText().toString());
        assertFalse(rate.isFinishing());
        TestSupport.clickText(rate, "Ok, sure.");
        assertEquals("market://details?id=zenvedor.cardashboard2", shadowOf(rate).getNextStartedActivity().getDataString());
        assertEquals(20, shadowOf(rate).getResultCode());
        assertEquals(3, netCheck.getStato());
        // After the store is opened, the stato is 3 and the ignore flag in the default shared
        // preferences is set.
        assertTrue(app.getSharedPreferences((String) null, 0).getBoolean("ignore", false));

        // A distinct value, so the test can show that Ask me later leaves the stato unchanged.
        netCheck.setStato(10);
        RateNew later = Robolectric.buildActivity(RateNew.class).setup().get();
        TestSupport.clickText(later, "Ask me later");
        assertTrue(later.isFinishing());
        assertEquals(20, shadowOf(later).getResultCode());
        assertEquals(10, netCheck.getStato());
    }
}
