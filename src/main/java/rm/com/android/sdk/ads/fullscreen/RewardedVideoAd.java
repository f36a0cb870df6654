/*
 * Specialises VideoAd for rewarded placements. The model is loaded under REWARDED_VIDEO and must
 * carry every creative field; otherwise the listener is told and the activity finishes. An
 * optional watch prompt can precede the first play, and closing during the first play can show a
 * warning. Both are ActionDialogs whose cancellation, handled in onCancel, ends the ad. Dismissing
 * with reward true calls onRmRewardedVideoCompleted instead of onRmAdDismissed, and the skip
 * button is forced only on replays.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.model.RewardedVideoModel;
import rm.com.android.sdk.ads.model.VideoModel;
import rm.com.android.sdk.util.ActionDialog;

public class RewardedVideoAd extends VideoAd implements DialogInterface.OnCancelListener {

    /**
     * Set only when the listener passed in also implements ShowRewardedVideo; otherwise a reward
     * falls back to a plain dismissal.
     */
    private RmListener.ShowRewardedVideo rewardListener;
    private RewardedVideoModel rewardedModel;
    private ActionDialog watchPromptDialog;
    private ActionDialog warningDialog;
    RewardedVideoAdView videoContainer;

    public RewardedVideoAd(Activity activity, RewardedVideoAdView layout,
                           String placementId, RmListener.Show listener) {
        super(activity, layout, placementId, listener);
        videoContainer = layout;
        // rewardedModel was already assigned by loadVideoModel during the super constructor. It
        // has no initializer, so that value survives here; it is null when validation failed or
        // the model is another type.
        videoContainer.setVideoModel(rewardedModel);
        if (listener instanceof RmListener.ShowRewardedVideo)
            rewardListener = (RmListener.ShowRewardedVideo) listener;
    }


    // Starts the video without showing the watch prompt
    final void playWithoutPrompt() {
        // Calls the base restartVideo directly, bypassing the watch prompt in this class's
        // override.
        super.restartVideo();
    }

    private boolean validateModel() {
        if (videoModel == null) {
            notifyFailed(noModelMessage);
            return true;
        }
        if (hasMissingCreative()) {
            notifyFailed(noCreativeMessage);
            return true;
        }
        return false;
    }

    private boolean hasMissingCreative() {
        // Any one of these twelve fields being null counts as missing, whereas FullscreenAd fails
        // only when all its creatives are absent.
        return videoModel.getImagePortrait() == null
                || videoModel.getImageLandscape() == null
                || videoModel.getVideo() == null
                || videoModel.getFetchId() == null
                || videoModel.getCloseButton() == null
                || videoModel.getClickHandler() == null
                || videoModel.getReplayButton() == null
                || videoModel.getSliderBackground() == null
                || videoModel.getSoundOn() == null
                || videoModel.getSoundOff() == null
                || videoModel.getTag() == null
                || videoModel.getVast() == null;
    }

    @Override
    protected void dismiss(boolean reward) {
        // A rewarded dismissal finishes the activity without onRmAdDismissed. Without a reward
        // listener, even reward true falls through to the base dismissal.
        if (reward && rewardListener != null) {
            rewardListener.onRmRewardedVideoCompleted();
            activity.finish();
        }
        else
            super.dismiss(reward);
    }

    @Override
    protected boolean checkCompletion(final int currentTime) {
        // Skip time is ignored here: on the first play this returns false whatever the position,
        // and only a replay shows the skip button.
        if (replaying) {
            videoLayout.showSkipButton();
            return true;
        }
        return false;
    }

    @Override
    protected void loadVideoModel() {
        videoModel = (VideoModel) loadModel(Rm.AdUnit.REWARDED_VIDEO,
                placementId);
        // On failure the activity finishes and rewardedModel stays null, which makes restartVideo
        // a no-op and onCloseClick only finish the activity.
        if (validateModel())
            activity.finish();
        else if (videoModel instanceof RewardedVideoModel)
            rewardedModel = (RewardedVideoModel) videoModel;
    }

    @Override
    public void restartVideo() {
        if (rewardedModel != null) {
            // The prompt appears only before the first play, and a replay goes straight to
            // preparation. The video container stays hidden while the dialog is up.
            if (rewardedModel.getWatchPrompt() != null && !replaying) {
                videoContainer.setVisibility(View.INVISIBLE);
                watchPromptDialog = new ActionDialog(activity, null, rewardedModel.getWatchPrompt
                        (), "WATCH",
                        "No, thanks",
                        onPromptYesListener,
                        onPromptNoListener, this);
                watchPromptDialog.show();
            } else {
                super.restartVideo();
            }
        }
    }

    @Override
    public void onCloseClick() {
        // Without rewardedModel the ad has failed and the activity is already finishing, so close
        // only finishes it. The warning appears only during the first play; on a replay, close
        // behaves as in VideoAd.
        if (rewardedModel == null) {
            activity.finish();
        } else if (rewardedModel.getCloseWarning() != null && !replaying && !companionShown) {
            videoContainer.getVideoView().pause();
            videoContainer.setVisibility(View.INVISIBLE);
            warningDialog = new ActionDialog(activity, null,
                    rewardedModel.getCloseWarning(),
                    "OK", null, onWarningOkListener, null, this);
            warningDialog.show();
        } else {
            super.onCloseClick();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always runs the close logic and is always reported as handled, so the close warning
        // also guards the back key.
        onCloseClick();
        return true;
    }

    /**
     * Field initializers run after the VideoAd constructor returns, so these listeners are still
     * null while loadVideoModel runs but are set before any dialog is built.
     */
    View.OnClickListener onWarningOkListener = new WarningOkListener(this);

    View.OnClickListener onPromptNoListener = new PromptNoListener(this);

    View.OnClickListener onPromptYesListener = new PromptYesListener(this);

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Dialogs are matched by identity against the last ones created. Cancelling the prompt
        // dismisses without reward, cancelling the close warning dismisses with reward, and any
        // other dialog is ignored.
        if (dialog == watchPromptDialog) {
            dismiss(false);
        } else if (dialog == warningDialog)
            dismiss(true);
    }
}
