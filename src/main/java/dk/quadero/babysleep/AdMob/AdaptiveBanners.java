package dk.quadero.babysleep.AdMob;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** Puts a banner into its container: Google's AdMob one or Facebook's, and asks it to load. */
public class AdaptiveBanners {

    private static final String TAG = "AdaptiveBanners";

    /**
     * isGoogle picks AdMob over Facebook; isAdaptive gives the AdMob banner an anchored adaptive
     * size for the screen's width instead of the standard 320 x 50.
     */
    public static void loadBanner(Boolean isDebug, boolean isGoogle, boolean isAdaptive, Context mContext, Activity mActivity,
                                  FrameLayout adContainer, String adUnitId, String placementId) {
        if (isDebug) {
            Log.d(TAG, isGoogle ? "AdMob banner " + adUnitId : "Facebook banner " + placementId);
        }
        if (isGoogle) {
            AdView adView = new AdView(mContext);
            adView.setAdUnitId(adUnitId);
            if (isAdaptive) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                float widthPixels = adContainer.getWidth() > 0 ? adContainer.getWidth() : outMetrics.widthPixels;
                adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, (int) (widthPixels / outMetrics.density)));
            } else {
                adView.setAdSize(AdSize.BANNER);
            }
            adContainer.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(mContext, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            adView.loadAd();
        }
    }
}
