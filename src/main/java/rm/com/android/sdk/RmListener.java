/*
 * Groups the callbacks by kind of call: Cache reports a cache result, Show and ShowRewardedVideo a
 * full-screen ad, and Get a native ad. Show and Get declare the same methods, so one class can
 * implement both, as the listener in SdkExample does.
 */
package rm.com.android.sdk;

/**
 * The callbacks the SDK gives its caller. Every listener is an RmListener, so a registry can keep
 * any of them.
 */
public interface RmListener {

    interface Cache extends RmListener {
        void onRmAdReceived();

        void onRmAdNotReceived(String message);
    }

    interface Show extends RmListener {
        void onRmAdFailed(String message);

        void onRmAdDismissed();

        void onRmAdClicked();

        void onRmAdDisplayed();
    }

    interface ShowRewardedVideo extends Show {
        void onRmRewardedVideoCompleted();
    }

    interface Get extends RmListener {
        void onRmAdFailed(String message);

        void onRmAdClicked();

        void onRmAdDisplayed();
    }
}
