package dk.quadero.babysleep.AdMob;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

/** Starts Facebook's Audience Network SDK, in its test mode while debugging. */
public class AdsFacebook {

    public static void initialize(Context mContext, Boolean isDebug) {
        AdSettings.setTestMode(isDebug);
        AudienceNetworkAds.initialize(mContext);
    }
}
