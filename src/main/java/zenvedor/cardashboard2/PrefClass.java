/*
 * Keeps the app's settings in one SharedPreferences store behind a shared instance, with
 * getter/setter pairs that read with a default and write with apply. Besides flags, indexes and
 * strings, it holds x, y and size for the dashboard, wheel and pedal, separately for portrait and
 * landscape. Their defaults live in private fields that are never reassigned, so the getter
 * fallbacks and resetDefault use the same values. PositionSize reads these to place its images and
 * writes them on Save.
 */
package zenvedor.cardashboard2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public class PrefClass extends ContextWrapper {

    /**
     * Created on the first getInstance call and reused for every later one.
     */
    private static PrefClass instance = null;
    // this will hold / save info about position and size of Dashboard, Wheel Tire and Pedal
    private float xposportdash = 0.5f, yposportdash = 0.34f, xposlanddash = 0.5f, yposlanddash = 0.3f,
               sizeportdash = 0.7f, sizelanddash = 0.45f,
            xposportwheel = 0.5f, yposportwheel = 0.8f, xposlandwheel = 0.5f, yposlandwheel = 0.8f,
                sizeportwheel = 0.264f, sizelandwheel = 0.22f,
            xposportpedal = 0.83f, yposportpedal = 0.64f, xposlandpedal = 0.65f, yposlandpedal = 0.7f,
                sizeportpedal = 0.13f, sizelandpedal = 0.13f;

    /**
     * Fetched once in the constructor; every accessor goes through it.
     */
    private SharedPreferences mPrefs;

    public PrefClass(Context base) {
        super(base);
        // The name passed is null, so no caller chooses a store name; every accessor shares this
        // one store.
        mPrefs = getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    public static PrefClass getInstance(Context ctx) {
        // Only the first call builds the object; later calls return it and ignore their ctx
        // argument, so the first context passed is the one kept.
        if(instance == null) {
            instance = new PrefClass(ctx);
        }
        return instance;
    }

    /**
     * PositionSize builds asset paths such as port/0.jpg from this index; it is 0 when never set.
     */
    public int getBackInd(){
        return mPrefs.getInt("bgnInd", 0);
    }
    /**
     * The setter name (setBackIndx) differs from the getter's, but both use the key bgnInd.
     */
    public void setBackIndx(int backInd){
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        mPrefs.edit().putInt("bgnInd",backInd).apply();
    }

    public boolean getNoDashCheck(){
        return mPrefs.getBoolean("nodash",false);
    }
    public void  setNoDashCheck(boolean selected){
        mPrefs.edit().putBoolean("nodash", selected).apply();
    }

    /**
     * Defaults to true when never stored, as do sound, clock, format24h and showthis; the
     * remaining boolean flags default to false.
     */
    public boolean getChangeColorWithBackground(){
        return mPrefs.getBoolean("changeWithBack",true);
    }

    public void  setChangeColorWithBackground(boolean selected){
        mPrefs.edit().putBoolean("changeWithBack", selected).apply();
    }

    public boolean getNoOnCheck(){
        return mPrefs.getBoolean("nooncheck",false);
    }
    public void  setNoOnCheck(boolean selected){
        mPrefs.edit().putBoolean("nooncheck", selected).apply();
    }

    public boolean getwheel(){
        return mPrefs.getBoolean("wheel",false);
    }
    public void  setwheel(boolean selected){
        mPrefs.edit().putBoolean("wheel", selected).apply();
    }

    /**
     * PositionSize loads gommat/<index>.png, so the default 0 selects gommat/0.png.
     */
    public int getWheelInd(){
        return mPrefs.getInt("wheelInd", 0);
    }
    public void setWheelInd(int wheelInd){
        mPrefs.edit().putInt("wheelInd", wheelInd).apply();
    }

    public boolean getSound(){
        return mPrefs.getBoolean("sound",true);
    }
    public void  setSound(boolean selected){
        mPrefs.edit().putBoolean("sound", selected).apply();
    }

    public boolean getclock(){
        return mPrefs.getBoolean("clock",true);
    }
    public void  setclock(boolean selected){
        mPrefs.edit().putBoolean("clock", selected).apply();
    }

    public boolean getformat24h(){
        return mPrefs.getBoolean("format24h",true);
    }
    public void  setformat24h(boolean selected){
        mPrefs.edit().putBoolean("format24h", selected).apply();
    }

    public boolean getShowThis(){
        return mPrefs.getBoolean("showthis",true);
    }
    public void  setShowThis(boolean b){
        mPrefs.edit().putBoolean("showthis", b).apply();
    }

    public boolean getOneClickGas(){
        return mPrefs.getBoolean("oneclickgas",false);
    }
    public void  setOneClickGas(boolean b){
        mPrefs.edit().putBoolean("oneclickgas", b).apply();
    }

    /**
     * The three indicator slots default to 0, 1 and 2, so they hold distinct values before
     * anything is stored.
     */
    public int getFirstIndicator(){
        return mPrefs.getInt("firstind", 0);
    }
    public void setFirstIndicator(int firstInd){
        mPrefs.edit().putInt("firstind", firstInd).apply();
    }

    public int getSecondIndicator(){
        return mPrefs.getInt("secondind", 1);
    }
    public void setSecondIndicator(int secondInd){
        mPrefs.edit().putInt("secondind", secondInd).apply();
    }

    public int getThirdIndicator(){
        return mPrefs.getInt("thirdind", 2);
    }
    public void setThirdIndicator(int thirdInd){
        mPrefs.edit().putInt("thirdind", thirdInd).apply();
    }

    public int getLightColor(){
        return mPrefs.getInt("lightColor", -1);
    }
    public void setLightColor(int color){
        mPrefs.edit().putInt("lightColor", color).apply();
    }

    public boolean getnewColor(){
        return mPrefs.getBoolean("newcolor",false);
    }
    public void setnewColor(boolean newColor){
        mPrefs.edit().putBoolean("newcolor", newColor).apply();
    }

    /**
     * Unlike the other int settings, the sound number defaults to 3.
     */
    public int getSoundNr(){
        return mPrefs.getInt("soundnr", 3);
    }
    public void setSoundNr(int soundnr){
        mPrefs.edit().putInt("soundnr", soundnr).apply();
    }

/////////////////////////////////////////////////// positions and size for moving and changing size of dashboard, tire and pedal
    public float getXposPortdash(){
        // Position getters return the stored value or the matching default field. Key casing
        // differs from the method names (e.g. setXposPortDash writes xposPortdash), so match keys,
        // not method names, when adding accessors.
        return mPrefs.getFloat("xposPortdash", xposportdash);
    }
    public void setXposPortDash(float posx){
        mPrefs.edit().putFloat("xposPortdash", posx).apply();
    }
    public float getYposPortdash(){
        return mPrefs.getFloat("yposPortdash", yposportdash);
    }
    public void setYposPortDash(float posy){
        mPrefs.edit().putFloat("yposPortdash", posy).apply();
    }

    public float getXposLanddash(){
        return mPrefs.getFloat("xposLanddash", xposlanddash);
    }
    public void setXposLandDash(float posx){
        mPrefs.edit().putFloat("xposLanddash", posx).apply();
    }
    public float getYposLanddash(){
        return mPrefs.getFloat("yposLanddash", yposlanddash);
    }
    public void setYposLandDash(float posy){
        mPrefs.edit().putFloat("yposLanddash", posy).apply();
    }

    public float getSizePortDash(){
        // The portrait dashboard size is stored unscaled; PositionSize multiplies it by
        // yAnchor/screenHeight on load and divides by the same factor on save.
        return mPrefs.getFloat("sizePortdash", sizeportdash);
    }
    public void setSizePortDash(float size){
        mPrefs.edit().putFloat("sizePortdash", size).apply();
    }

    public float getSizeLandDash(){
        return mPrefs.getFloat("sizeLanddash", sizelanddash);
    }
    public void setSizeLandDash(float size ){
        mPrefs.edit().putFloat("sizeLanddash", size ).apply();
    }

    public float getXposPortwheel(){
        return mPrefs.getFloat("xposPortwheel", xposportwheel);
    }
    public void setXposPortWheel(float posx){
        mPrefs.edit().putFloat("xposPortwheel", posx).apply();
    }
    public float getYposPortWheel(){
        return mPrefs.getFloat("yposPortwheel", yposportwheel);
    }
    public void setYposPortWheel(float posy){
        mPrefs.edit().putFloat("yposPortwheel", posy).apply();
    }

    public float getXposLandWheel(){
        return mPrefs.getFloat("xposLandwheel", xposlandwheel);
    }
    public void setXposLandWheel(float posx){
        mPrefs.edit().putFloat("xposLandwheel", posx).apply();
    }
    public float getYposLandWheel(){
        return mPrefs.getFloat("yposLandwheel", yposlandwheel);
    }
    public void setYposLandWheel(float posy){
        mPrefs.edit().putFloat("yposLandwheel", posy).apply();
    }

    public float getSizePortWheel(){
        // PositionSize uses this one value for both the wheel's width and height.
        return mPrefs.getFloat("sizePortwheel", sizeportwheel);
    }
    public void setSizePortWheel(float size){
        mPrefs.edit().putFloat("sizePortwheel", size).apply();
    }

    public float getSizeLandWheel(){
        return mPrefs.getFloat("sizeLandwheel", sizelandwheel);
    }
    public void setSizeLandWheel(float size ){
        mPrefs.edit().putFloat("sizeLandwheel", size ).apply();
    }

    public float getXposPortPedal(){
        return mPrefs.getFloat("xposPortpedal", xposportpedal);
    }
    public void setXposPortPedal(float posx){
        mPrefs.edit().putFloat("xposPortpedal", posx).apply();
    }
    public float getYposPortPedal(){
        return mPrefs.getFloat("yposPortpedal", yposportpedal);
    }
    public void setYposPortPedal(float posy){
        mPrefs.edit().putFloat("yposPortpedal", posy).apply();
    }

    public float getXposLandPedal(){
        return mPrefs.getFloat("xposLandpedal", xposlandpedal);
    }
    public void setXposLandPedal(float posx){
        mPrefs.edit().putFloat("xposLandpedal", posx).apply();
    }
    public float getYposLandPedal(){
        return mPrefs.getFloat("yposLandpedal", yposlandpedal);
    }
    public void setYposLandPedal(float posy){
        mPrefs.edit().putFloat("yposLandpedal", posy).apply();
    }

    public float getSizePortPedal(){
        // Only the pedal's height is stored; PositionSize derives its width as 0.37 times this
        // value.
        return mPrefs.getFloat("sizePortpedal", sizeportpedal);
    }
    public void setSizePortPedal(float size){
        mPrefs.edit().putFloat("sizePortpedal", size).apply();
    }

    public float getSizeLandPedal(){
        return mPrefs.getFloat("sizeLandpedal", sizelandpedal);
    }
    public void setSizeLandPedal(float size ){
        mPrefs.edit().putFloat("sizeLandpedal", size ).apply();
    }

    public int getConnectionStatus(){
        // Connection status is a plain int that defaults to 0.
        return mPrefs.getInt("connection", 0);
    }
    public void setConnectionStatus(int status){
        mPrefs.edit().putInt("connection", status).apply();
    }


    // set back to default
    public void resetDefault(){
        // Writes all 18 position and size defaults back one key at a time, each with its own edit
        // and apply; other keys, such as the background or wheel index, keep their values.
        setXposPortDash(xposportdash);
        setYposPortDash(yposportdash);
        setXposLandDash(xposlanddash);
        setYposLandDash(yposlanddash);
        setSizePortDash(sizeportdash);
        setSizeLandDash(sizelanddash);
        setXposPortWheel(xposportwheel);
        setYposPortWheel(yposportwheel);
        setXposLandWheel(xposlandwheel);
        setYposLandWheel(yposlandwheel);
        setSizePortWheel(sizeportwheel);
        setSizeLandWheel(sizelandwheel);
        setXposPortPedal(xposportpedal);
        setYposPortPedal(yposportpedal);
        setXposLandPedal(xposlandpedal);
        setYposLandPedal(yposlandpedal);
        setSizePortPedal(sizeportpedal);
        setSizeLandPedal(sizelandpedal);
    }

    public String getPhotoPath(){
        // The default is a single space, not an empty string, so a check for an unset path must
        // compare against " ".
        return mPrefs.getString("uriPhoto", " ");
    }
    public void setPhotoPath(String path){
        mPrefs.edit().putString("uriPhoto", path).apply();
    }

    public String getTempPhotoPath(){
        // The temporary path uses the same single-space default as getPhotoPath.
        return mPrefs.getString("uriPhotoTemp", " ");
    }
    public void setTempPhotoPath(String path){
        mPrefs.edit().putString("uriPhotoTemp", path).apply();
    }

    public int getNrOpen(){
        // Stays at 0 until setNrOpen stores a value; nothing here increments it.
        return mPrefs.getInt("nrOpen", 0);
    }
    public void setNrOpen(int nrOpen){
        mPrefs.edit().putInt("nrOpen", nrOpen).apply();
    }


    // personalized ads consent
    public int getPersonalizedConsent(){
        // The consent decision is stored as an int, 0 when never set.
        return mPrefs.getInt("personalize", 0);
    }
    public void setPersonalizedConsent(int decision){
        mPrefs.edit().putInt("personalize", decision).apply();
    }

    public int getEu(){
        // Uses the same int scheme as the consent value, stored under eeaCitizen.
        return mPrefs.getInt("eeaCitizen", 0);
    }
    public void setEu(int decision){
        mPrefs.edit().putInt("eeaCitizen", decision).apply();
    }


}
