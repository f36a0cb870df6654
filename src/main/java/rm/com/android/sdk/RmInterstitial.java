/*
 * Full-screen, translucent activity that shows an interstitial ad. onCreate reads the placement id
 * and ad unit from the launching intent and looks up the show listener registered under that
 * placement. It hands all three to an InterstitialController, which builds the view and receives
 * back presses, configuration changes and pauses.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import rm.com.android.sdk.crypto.AdRegistry;
import rm.com.android.sdk.ads.fullscreen.InterstitialController;

public class RmInterstitial extends Activity {
    private InterstitialController adController;

    @Override
    public void onBackPressed() {
        // Only the controller handles the back press; super is not called, so the activity does
        // not finish on its own here.
        adController.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adController.onConfigurationChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Translucent);
        Intent intent = getIntent();
        String placementId = intent.getStringExtra("placementId");
        // Expects a Serializable Rm.AdUnit under "adUnit"; the cast throws if another type is
        // stored there.
        Rm.AdUnit adUnit = (Rm.AdUnit) intent.getSerializableExtra("adUnit");
        RmListener.Show listener = (RmListener.Show) AdRegistry.getInstance().getListener(placementId);

        adController = new InterstitialController(this, placementId, listener, adUnit);
        // requestWindowFeature has to be called before any content view is set, so it stays above
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View adView = adController.createView();
        // When the controller returns null, no content view is set and the activity stays an empty
        // translucent window.
        if (adView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            setContentView(adView, layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
