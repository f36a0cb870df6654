/*
 * Runs a fullscreen video ad. The constructor loads the model, prepareVideo points the layout's
 * VideoView at a cached file with prepared, completion and error listeners, and startPlayback
 * starts playback with a progress timer and a checkpoint timer. ProgressTimer and
 * CompletionListener read duration and videoLayout and call trackQuartiles, which uses fireEvent
 * to hit the VAST tracking URLs and route the event through AdReporter. Closing or pressing back
 * first swaps the video for the companion thumbnail, and a second close dismisses. replayVideo
 * resets the flags and prepares the video again.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.widget.VideoView;

import java.util.ArrayList;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.ads.model.VideoModel;
import rm.com.android.sdk.download.ImageDownloader;
import rm.com.android.sdk.banner.click.BannerClickHandler;
import rm.com.android.sdk.banner.click.BannerWebView;
import rm.com.android.sdk.report.AdReporter;
import rm.com.android.sdk.util.OperationType;
import rm.com.android.sdk.util.SdkLog;

public class VideoAd extends BaseAd implements BannerWebView.CloseListener {

    /**
     * Cleared by replayVideo; its negation is the second argument to setButtonsVisible.
     */
    boolean clicked;
    /**
     * Unlike clicked, this is never reset, so the click event is sent at most once per instance,
     * even across replays.
     */
    private boolean clickTracked;
    /**
     * True while the companion thumbnail replaces the video; a close in this state dismisses the
     * ad.
     */
    protected boolean companionShown;
    private boolean soundOn;

    /**
     * Assigned outside this class, and replayVideo nulls it. Until it is set again, fireEvent
     * routes nothing and toggleSound changes nothing.
     */
    MediaPlayer mediaPlayer;
    protected VideoAdView videoLayout;
    private RmListener.Show listener;

    private CountDownTimer progressTimer;
    private CountDownTimer checkpointTimer;

    /**
     * Set together with pausedPosition by pausePlayback, so the next startPlayback seeks back;
     * only replayVideo clears it.
     */
    private boolean paused;
    boolean playing;
    private int pausedPosition;
    /**
     * Milliseconds, read from the VideoView in startPlayback; the quartile positions derive from
     * it.
     */
    int duration;
    private int thirdQuartilePosition;
    private int firstQuartilePosition;
    private int midpointPosition;
    /**
     * The three sent flags are never reset, so each quartile fires once per instance, replays
     * included.
     */
    private boolean thirdQuartileSent;
    private boolean midpointSent;
    private boolean firstQuartileSent;
    protected Activity activity;
    protected String placementId;
    /**
     * Suppresses the start events and forces the skip button. replayVideo sets it, and showing the
     * companion clears it.
     */
    protected boolean replaying;
    protected VideoModel videoModel;

    public final String noModelMessage = "Couldn't retrieve Video Model";
    public final String noCreativeMessage = "No Video creative found";
    /**
     * These final literals are constant variables, which lets fireEvent use them as switch case
     * labels.
     */
    private final String creativeViewEvent = "creativeView";
    private final String startEvent = "start";
    private final String midpointEvent = "midpoint";
    private final String firstQuartileEvent = "firstQuartile";
    private final String thirdQuartileEvent = "thirdQuartile";
    private final String completeEvent = "complete";
    private final String muteEvent = "mute";
    private final String unmuteEvent = "unmute";
    private final String resumeEvent = "resume";
    private final String closeEvent = "close";
    private final String clickEvent = "click";
    private final String impressionEvent = "impression";
    private final String companionCreativeViewEvent = "companionCreativeView";
    private final String errorEvent = "error";

    public VideoAd(Activity activity, VideoAdView layout, String placementId, RmListener
            .Show listener) {
        this.activity = activity;
        this.videoLayout = layout;
        this.placementId = placementId;
        this.listener = listener;
        replaying = false;
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initializers.
        loadVideoModel();
    }

    private void trackEvent(Rm.AdUnit adUnit, String placementId, String fetchId,
                                           String event, String videoTime, String eventType,
                                            Context context) {
        OperationType operationType;
        // Only "impression" and "click" get their own operation types; any other event, e.g.
        // "midpoint", is reported as TRACKING.
        switch (eventType){
            case "impression":
                operationType = OperationType.IMPRESSION;
                break;
            case "click":
                operationType = OperationType.CLICK;
                break;
            default:
                operationType = OperationType.TRACKING;

        }

        new AdReporter().reportRoute(adUnit, operationType, placementId, fetchId,
                event, videoTime, context);
    }


    void trackQuartiles(int progress) {
        // The checks are independent, so one big jump fires several at once. With duration 10000,
        // a progress of 8000 sends firstQuartile, midpoint and thirdQuartile together.
        if (!firstQuartileSent && progress >= firstQuartilePosition) {
            fireEvent(firstQuartileEvent);
            firstQuartileSent = true;
            SdkLog.log("firstQuartileSent");

        }
        if (!midpointSent && progress >= midpointPosition) {
            fireEvent(midpointEvent);
            midpointSent = true;
            SdkLog.log("midPointSent");
        }
        if (!thirdQuartileSent && progress >= thirdQuartilePosition) {
            fireEvent(thirdQuartileEvent);
            thirdQuartileSent = true;
            SdkLog.log("thirdQuartileSent");

        }
    }

    /**
     * An unknown type, or any type of a model without VAST, hits no URLs but is still routed.
     */
    void fireEvent(final String type) {
        ArrayList<String> list = new ArrayList<String>();
        // Switching on the empty string sends a null VAST to the default branch, so getVast() is
        // never dereferenced then.
        switch (videoModel.getVast() == null ? "" : type) {
            case creativeViewEvent:
                list = videoModel.getVast().getCreativeViewUrls();
                break;
            case startEvent:
                list = videoModel.getVast().getStartUrls();
                break;
            case midpointEvent:
                list = videoModel.getVast().getMidpointUrls();
                break;
            case firstQuartileEvent:
                list = videoModel.getVast().getFirstQuartileUrls();
                break;
            case thirdQuartileEvent:
                list = videoModel.getVast().getThirdQuartileUrls();
                break;
            case completeEvent:
                list = videoModel.getVast().getCompleteUrls();
                break;
            case muteEvent:
                list = videoModel.getVast().getMuteUrls();
                break;
            case unmuteEvent:
                list = videoModel.getVast().getUnmuteUrls();
                break;
            case resumeEvent:
                list = videoModel.getVast().getResumeUrls();
                break;
            case closeEvent:
                list = videoModel.getVast().getCloseUrls();
                break;
            case clickEvent:
                list = videoModel.getVast().getClickUrls();
                break;
            case impressionEvent:
                list = videoModel.getVast().getImpressionUrls();
                break;
            case companionCreativeViewEvent:
                list = videoModel.getVast().getCompanionCreativeViewUrls();
                break;
            case errorEvent:
                list = videoModel.getVast().getErrorUrls();
                break;
            default:
                list = new ArrayList<>();
                break;

        }
        // Each URL is reported on its own; an empty list sends nothing.
        for (String url : list) {

            new AdReporter().reportRaw(url);
        }

        if (mediaPlayer != null) {

            try {
                // The current position is sent as the time value
                String timeString = String.valueOf(mediaPlayer.getCurrentPosition());
                // The event name serves both as the event and as the type trackEvent maps, always
                // under the REWARDED_VIDEO unit.
                trackEvent(Rm.AdUnit.REWARDED_VIDEO, placementId, videoModel.getFetchId(),
                        type, timeString, type, activity);
            }
            //If mediaPlayer is not in Prepared State we just catch the error
            catch (IllegalStateException e) {
            }
        }
    }

    void startPlayback() {
        // Old timers are cancelled first so a restart never leaves two progress timers updating
        // the bar.
        if (progressTimer != null)
            progressTimer.cancel();
        if (checkpointTimer != null)
            checkpointTimer.cancel();
        VideoView videoView = videoLayout.getVideoView();

        // A resume seeks back to the saved position. A first play fires impression, creativeView
        // and start, and a replay fires none of them.
        if (paused)
            mediaPlayer.seekTo(pausedPosition);
        else if (!replaying) {
            fireEvent(impressionEvent);
            fireEvent(creativeViewEvent);
            fireEvent(startEvent);
        }
        videoView.start();
        // Duration is read after start and the quartiles follow from it, e.g. 30000 ms gives 7500,
        // 15000 and 22500.
        duration = videoView.getDuration();
        firstQuartilePosition = duration / 4;
        midpointPosition = duration / 2;
        thirdQuartilePosition = duration * 3 / 4;

        videoLayout.setProgressMaxDuration(duration);
        videoLayout.setProgressDuration(paused ? pausedPosition : 0);
        // After a pause the timer covers only the rest: paused at 12000 of 30000, it runs for
        // 18000 ms, and ProgressTimer maps its countdown back to positions from 12000 on.
        progressTimer = new ProgressTimer(this, paused ? duration - pausedPosition : duration,
                1000).start();
        // Skip visibility is evaluated at time zero, so in this class it shows at start only on a
        // replay or when the skip time is zero or less.
        videoLayout.setButtonsVisible(checkCompletion(0), !clicked);
        playing = true;
        // Each start restores full volume and sets soundOn, so a mute does not carry over into a
        // resumed playback.
        mediaPlayer.setVolume(1, 1);
        soundOn = true;
        checkpointTimer = new CheckpointTimer(this,
                1500, 1000).start();
    }

    @Override
    public void onClose() {
        showCompanion();
        onCloseClick();
    }

    protected void prepareVideo(VideoView videoView) {
        // Does nothing without a view or model, e.g. after a failed model load.
        if (videoView == null || videoModel == null) {
            return;
        }

        String videoUrl = videoModel.getVideo();
        String path = new ImageDownloader(activity).getCachedPath(videoUrl);

        // Listeners are attached before setVideoPath starts loading, so the prepared, completion
        // and error callbacks are in place.
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setVideoPath(path);
    }

    public void notifyFailed(final String message) {
        if (listener != null)
            listener.onRmAdFailed(message);
    }

    protected void dismiss(final boolean timeout) {
        // The base version notifies and finishes whatever the flag says; RewardedVideoAd reads the
        // flag as the reward decision.
        if (listener != null)
            listener.onRmAdDismissed();
        activity.finish();
    }

    protected boolean checkCompletion(int currentTime) {
        // Returns the layout's visibility, not this call's test, so a button shown earlier still
        // counts. With skip time 5000, a call at 3000 shows nothing new.
        if (currentTime >= videoModel.getSkipTime() || replaying) {
            videoLayout.showSkipButton();
        }
        return videoLayout.isSkipButtonVisible();

    }

    protected void loadVideoModel() {
        // Loaded under INTERSTITIAL; the layout receives the model even when it is null.
        videoModel = (VideoModel) loadModel(Rm.AdUnit.INTERSTITIAL,
                placementId);
        videoLayout.setVideoModel(videoModel);
    }

    public void restartVideo() {
        // This is a no-op while the companion is shown, which is why replayVideo clears
        // companionShown first.
        if (videoLayout != null && !companionShown)
            prepareVideo(videoLayout.getVideoView());
    }

    public void onCloseClick() {
        SdkLog.log("closeClick");
        // Two-step close: the first close pauses and shows the companion, and the next cancels
        // both timers and dismisses with true.
        if (companionShown) {
            if (checkpointTimer != null)
                checkpointTimer.cancel();
            if (progressTimer != null)
                progressTimer.cancel();
            dismiss(true);
        } else {
            if (progressTimer != null)
                progressTimer.cancel();
            videoLayout.getVideoView().pause();
            showCompanion();
        }
    }

    public boolean onBackPressed() {
        boolean activityFinished = false;
        // Back before the skip point does nothing and returns false. Once skippable it shows the
        // companion, and only a back press on the companion dismisses and returns true.
        if (checkCompletion(videoLayout.getVideoView().getCurrentPosition()) && !companionShown) {
            videoLayout.getVideoView().pause();
            showCompanion();
        } else if (companionShown) {
            dismiss(true);
            activityFinished = true;
        }
        return activityFinished;
    }

    public void redrawCompanionIfShown() {
        // Re-running showCompanion picks the thumbnail for the current orientation and fires
        // companionCreativeView again.
        if (companionShown)
            showCompanion();
    }

    protected void showCompanion() {
        if (checkpointTimer != null)
            checkpointTimer.cancel();

        videoLayout.hideControls();
        int orientation = videoLayout.getResources().getConfiguration().orientation;
        videoLayout.showThumbnail(orientation);
        fireEvent(companionCreativeViewEvent);
        // Clearing replaying here means a later checkCompletion no longer forces the skip button.
        companionShown = true;
        replaying = false;
    }

    public void onVideoClicked() {

        // Only the first click fires the click event, pauses the video and stops the progress
        // timer; later clicks still open the click handler and notify the listener.
        if (!clickTracked) {
            fireEvent(clickEvent);
            clickTracked = true;
            videoLayout.getVideoView().pause();
            if (progressTimer != null)
                progressTimer.cancel();
        }
        clicked = true;

        // This ad is passed as the close listener, so closing the opened click view leads to
        // onClose.
        new BannerClickHandler(activity, videoModel.getClickHandler()).openClickWithListener(
                Rm.AdUnit.INTERSTITIAL, placementId, videoModel.getFetchId(), this);
        if (listener != null)
            listener.onRmAdClicked();
    }

    public void replayVideo() {
        SdkLog.log("replayClick");
        // Dropping the player stops event routing until a new one is assigned, and replaying keeps
        // startPlayback from firing the start events again.
        mediaPlayer = null;
        replaying = true;
        companionShown = false;
        clicked = false;
        paused = false;
        videoLayout.showLoadingState();
        restartVideo();
    }

    public void onCompanionClicked() {
        SdkLog.log("companionClick");
        onVideoClicked();
    }

    public void toggleSound() {
        SdkLog.log("soundClick");
        // Without a player nothing changes, so soundOn and the icon stay as they were.
        if (soundOn) {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0, 0);
                videoLayout.setSoundOffImage();
                fireEvent(muteEvent);
                soundOn = false;
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1, 1);
                videoLayout.setSoundOnImage();
                fireEvent(unmuteEvent);
                soundOn = true;
            }
        }
    }

    /**
     * Toggles the playing flag, the controls and the timers. When resuming, the progress timer
     * times the rest of the video from the current position and the checkpoint timer restarts its
     * full countdown.
     */
    public void togglePause() {
        if (playing) {
            // Pausing cancels only the progress timer; the checkpoint timer keeps running.
            if (progressTimer != null)
                progressTimer.cancel();
            playing = false;
            videoLayout.hideControls();
        } else {
            playing = true;
            videoLayout.setButtonsVisible(checkCompletion(videoLayout.getVideoView()
                    .getCurrentPosition()),
                    !clicked);
            // E.g. duration 30000 at position 12000 gives an 18000 ms timer.
            progressTimer = new ProgressTimer(this,
                    duration - videoLayout.getVideoView().getCurrentPosition(), 1000).start();
            if (checkpointTimer != null)
                checkpointTimer.start();
        }
    }

    public void pausePlayback() {
        // Ignored once the companion is shown or when nothing is playing. It stops both timers and
        // records the position, but does not pause the player itself.
        if (!companionShown && mediaPlayer != null && mediaPlayer.isPlaying()) {
            paused = true;
            pausedPosition = mediaPlayer.getCurrentPosition();
            if (checkpointTimer != null)
                checkpointTimer.cancel();
            if (progressTimer != null)
                progressTimer.cancel();
        }
    }
}
