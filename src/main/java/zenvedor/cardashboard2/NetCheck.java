/*
 * Fetches a space-separated command text from a URL on a background thread and parses ad
 * parameters out of it, keeping some of them in shared preferences. getInstance hands out one
 * shared object. execute fills the ad fields and the "stato" value, and when that value is 1 or 2
 * it has Picasso load the ad image into target on the main thread. The image arrives after execute
 * returns, so callers check isPicReady before reading getBitmap. setIgnore and setStato let a
 * caller pin "stato" until the server sends a different control number.
 */
package zenvedor.cardashboard2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.text.StringEscapeUtils;

class NetCheck extends ContextWrapper
{
    private SharedPreferences prefs;
    private int controlNr, adWidth, adHeight;
    private String adPhotoLink, adPackage;
    private Bitmap bit;
    private boolean picReady;
    /**
     * Created on the first getInstance call; later calls reuse it and ignore the Context they
     * pass.
     */
    private static NetCheck instance;


    public NetCheck(Context base)
    {
        super(base);
        prefs = getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    public static NetCheck getInstance(Context c)
    {
        if(instance == null)
            instance = new NetCheck(c);

        return instance;
    }

    public void execute(final String url)
    {
        // Cleared before the fetch so isPicReady reports false until this run's image, if any, has
        // loaded.
        picReady = false;

        new Thread(() -> {
            // On any failure getUrlSource returns a one-word string, so the length check below
            // skips all parsing and the stored values stay as they were.
            String text = getUrlSource(url);
            String[] items = text.split(" ");
            int cont = controlNr; //conterrà il valore precedente di controlNr, viene comparato più avanti.


            if(items.length>1)
            {

                for(int i=0; i<items.length; i++)
                {
                    // matches tests the whole token against a regular expression, so only a token
                    // equal to the marker counts. A record is: marker, control number, image URL,
                    // package, width, height, then up to nine words of store name ended by the
                    // word fine.
                    if (items[i].matches( "UNIF"))
                    {
                        controlNr = Integer.parseInt(items[i + 1]);

                        adPhotoLink = items[i + 2];
                        adPackage = items[i + 3];
                        adWidth = Integer.parseInt(items[i + 4]);
                        adHeight = Integer.parseInt(items[i + 5]);

                        String store_name = "";
                        // k runs from 6 to 14, so the name keeps at most nine words, each followed
                        // by a space; tokens "Big Shop fine" give "Big Shop ".
                        for (int k = 6; k < 15; k++) {
                            if (items[i + k].matches("fine"))
                                break;
                            store_name += items[i + k] + " "; //costruisco il nome dello store
                        }
                        prefs.edit().putString("storeName",
                                StringEscapeUtils.unescapeHtml3(store_name)).apply();

                    }
                    if(items[i].matches("allapps"))
                        prefs.edit().putInt("adCommand", Integer.parseInt(items[i + 1])).apply();
                }

                // Runs after the first loop, so a record under the commandId1 marker overrides one
                // under the fixed marker, and commandId2 likewise overrides allapps for adCommand.
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i].matches(getString(R.string.commandId1)))
                    {
                        controlNr = Integer.parseInt(items[i + 1]);

                        adPhotoLink = items[i + 2];
                        adPackage = items[i + 3];
                        adWidth = Integer.parseInt(items[i + 4]);
                        adHeight = Integer.parseInt(items[i + 5]);

                        String store_name = "";
                        for (int k = 6; k < 15; k++)
                        {
                            if (items[i + k].matches("fine"))
                                break;
                            store_name += items[i + k] + " "; //costruisco il nome dello store
                        }
                        prefs.edit().putString("storeName",
                                StringEscapeUtils.unescapeHtml3(store_name)).apply();
                    }
                    if(items[i].matches(getString(R.string.commandId2)))
                        prefs.edit().putInt("adCommand", Integer.parseInt(items[i + 1])).apply();
                }
                // A new control number clears ignore, so the stored state follows the server
                // again; with the same number and ignore set, stato keeps whatever setStato wrote.
                if (cont != controlNr) prefs.edit().putBoolean("ignore", false).apply();

                if (!prefs.getBoolean("ignore", false))
                    prefs.edit().putInt("stato", controlNr).apply();

                // carico la foto quando lo stato è 1 o 2
                int stato = prefs.getInt("stato", 10);
                // 10 is the default when stato was never stored, and it downloads nothing.
                if (stato == 1 || stato == 2)
                    download_pic();

            }


        }).start();

    }

    /**
     * Lines are appended without separators, so line breaks vanish and only spaces split tokens in
     * execute.
     */
    private String getUrlSource(String strUrl)
    {
        try
        {
            URL url = new URL(strUrl);
            URLConnection urlConnection = url.openConnection();

            // Closing the reader closes the connection's stream, after a full read or a failed one.
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()))) {

                StringBuilder stringBuilder = new StringBuilder();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            }
        }
        catch (Exception e)
        {
            // Any exception, from a malformed URL to a failed read, ends here instead of reaching
            // execute's thread.
            return "HIC";
        }
    }

    /**
     * Held in a field, so the listener stays reachable for as long as this object does while
     * Picasso loads into it.
     */
    Target target = new Target()
    {
        @Override
        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from)
        {
            bit = bitmap;
            picReady = true;
        }

        @Override
        public void onBitmapFailed (Exception e, Drawable errorDrawable)
        {
            // A failed load only clears the flag and leaves bit holding any earlier image.
            picReady = false;
        }

        @Override
        public void onPrepareLoad (Drawable placeHolderDrawable)
        {

        }
    };

    void download_pic()
    {
        //questo proietta sul MainThread, indispensabile
        Handler handler = new Handler(Looper.getMainLooper());
        // Picasso's into must be called on the main thread, but download_pic is called from
        // execute's worker thread.
        handler.post(() -> Picasso.get()
                .load(adPhotoLink)
                .into(target));
    }

    public boolean isPicReady()
    {
        return picReady;
    }

    public int getStato()
    {
        // Reads the stored value, so it returns 10 until execute or setStato has stored one.
        return prefs.getInt("stato", 10);
    }

    public int getAdWidth()
    {
        // Zero until a record has been parsed; like the photo link and package, it lives only in
        // memory and is not saved to preferences.
        return adWidth;
    }

    public int getAdHeight()
    {
        return adHeight;
    }

    public String getAdPackage()
    {
        return adPackage;
    }

    public void setIgnore(boolean b)
    {
        prefs.edit().putBoolean("ignore", b).apply();
    }

    public void setStato(int s)
    {
        prefs.edit().putInt("stato", s).apply();
    }

    public Bitmap getBitmap()
    {
        return bit;
    }
}
