/*
 * Closes the held AdView through its own closeAd whenever the close listener fires.
 */
package rm.com.android.sdk.ads.mraid;

class MraidCloseListener implements AdView.CloseListener {

    final AdView adView;

    MraidCloseListener(AdView adView) {

        this.adView = adView;
    }


    @Override
    public void onClose() {

        this.adView.closeAd(this.adView);
    }
}
