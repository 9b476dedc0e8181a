/*
 * Lazily created single instance that caches purchase flags from the default SharedPreferences and
 * answers whether a product id is unlocked. setPreferenceForSku writes a per-id flag; on a true
 * value it also sets the general active flag, plus the unlock-all flag when the id is
 * sku_unlock_all. Once unlock-all is set, checkActiveForSku answers true for every id.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.other;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;

public class Device {
    public boolean isActive = false;
    public boolean isActiveAll = false;
    public SharedPreferences mPref;
    public SharedPreferences.Editor mPrefEditor;
    public static Device self;

    @SuppressLint("DefaultLocale")
    public Device() {
        this.mPref = PreferenceManager.getDefaultSharedPreferences(App.instance);
        this.mPrefEditor = this.mPref.edit();
        this.isActive = mPref.getBoolean("active_pref", false);
        this.isActiveAll = mPref.getBoolean("active_all_pref", false);
    }

    public static Device getInstance() {
        if (self == null) {
            self = new Device();
        }
        return self;
    }

    public boolean checkActiveForSku(String sku) {
        if (isActiveAll) {
            return true;
        }
        // Example: with isActiveAll false, an id that was never stored reads its default, false.
        return this.mPref.getBoolean(sku, false);
    }

    /**
     * A false value only clears that id's own key; isActive and isActiveAll are never reset here.
     * commit writes synchronously before returning.
     */
    public void setPreferenceForSku(String sku, boolean b) {
        if (b) {
            this.isActive = b;
            this.mPrefEditor.putBoolean("active_pref", b);
            if (sku.equals("sku_unlock_all")) {
                this.isActiveAll = b;
                this.mPrefEditor.putBoolean("active_all_pref", b);
            }
        }
        this.mPrefEditor.putBoolean(sku, b);
        this.mPrefEditor.commit();
    }
}
