/*
 * Builds a full-screen video ad screen in code: a video view, a companion thumbnail over it, a
 * thin progress bar at the bottom, and corner buttons for skip, replay, sound and download. The
 * constructor creates a VideoAd presenter, loads the button and thumbnail bitmaps, builds the
 * child views, then wires each click to a presenter method. The presenter drives the screen back
 * through the public methods that set visibility, progress and the sound image. Images and colors
 * come from a VideoModel when one is present, and otherwise from default colors and embedded
 * Base64 PNGs.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.model.VideoModel;
import rm.com.android.sdk.util.SdkUtils;

/**
 * As a RelativeLayout, it positions every child with parent-alignment rules, and children added
 * later draw above earlier ones.
 */
public class VideoAdView extends RelativeLayout {
    /**
     * Width and height of each square corner button, in dp; the create methods convert it with
     * SdkUtils.dpToPx, so changing it after initViews has no effect.
     */
    private int dpIcon = 40;
    /**
     * Height of the bottom progress bar, in dp.
     */
    private int dpProgress = 4;
    /**
     * Distance of corner buttons from the screen edges, also used as the padding around the
     * download text.
     */
    private int dpMargin = 15;

    /**
     * Fallback colors: primary fills the progress and the idle download button, secondary fills
     * the progress track, and accent fills the pressed download button.
     */
    private final String DEF_PRIMARY_COLOR = "#53A232";
    private final String DEF_SECONDARY_COLOR = "#C2E1BA";
    private final String DEF_ACCENT_COLOR = "#44812A";

    /**
     * Protected so that an override of createPresenter can assign it; loadBitmaps and every click
     * handler read it.
     */
    protected VideoAd presenter;
    protected Activity activity;
    private ImageView skipButton;
    private ImageView replayButton;
    private ImageView soundButton;
    private ImageView thumbnail;
    private ProgressBar progressBar;
    private LinearLayout downloadLayout;
    private VideoView videoView;
    /**
     * Read only by loadBitmaps, createProgressBar and createDownloadButton, which all run during
     * construction, so views that are already built keep their images and colors.
     */
    private VideoModel model;

    //Local bitmaps.
    private Bitmap portraitBitmap, landscapeBitmap, skipBitmap, replayBitmap, soundOnBitmap, soundOffBitmap;

    /**
     * The order matters: loadBitmaps uses the presenter, the create methods read the bitmaps, and
     * setupListeners attaches only to views that initViews has made.
     */
    public VideoAdView(Activity activity, String zoneId, RmListener.Show listener) {
        super(activity);
        this.activity = activity;
        createPresenter(zoneId, listener);
        loadBitmaps(presenter);
        initViews();
        setupListeners();
    }

    protected void createPresenter(String zoneId, RmListener.Show listener) {
        // The presenter receives this view so it can call the interface methods below.
        presenter = new VideoAd(activity, this, zoneId, listener);
    }

    protected void loadBitmaps(VideoAd presenter) {
        // model is only assigned through setVideoModel, so during construction it is still null
        // unless an override of createPresenter assigns it. In that case only the embedded sound on
        // and sound off images are decoded.
        boolean hasVideoModel = (model != null),
                hasPortraitImage = false,
                hasLandscapeImage = false,
                hasCloseButton = false,
                hasReplayButton = false,
                hasSoundOnImage = false,
                hasSoundOffImage = false;

        if (hasVideoModel) {
            hasPortraitImage = !model.getImagePortrait().isEmpty();
            hasLandscapeImage = !model.getImagePortrait().isEmpty();
            hasCloseButton = !SdkUtils.isNullOrEmpty(model.getCloseButton());
            hasReplayButton = !SdkUtils.isNullOrEmpty(model.getReplayButton());
            hasSoundOnImage = !SdkUtils.isNullOrEmpty(model.getSoundOn());
            hasSoundOffImage = !SdkUtils.isNullOrEmpty(model.getSoundOff());
        }

        // Bitmaps left null here make createSkipButton and createReplayButton use their embedded
        // images instead.
        if (hasPortraitImage) portraitBitmap = presenter.loadBitmap(activity, model.getImagePortrait());
        if (hasLandscapeImage) landscapeBitmap = presenter.loadBitmap(activity, model.getImageLandscape());
        if (hasCloseButton) skipBitmap = presenter.loadBitmap(activity, model.getCloseButton());
        if (hasReplayButton) replayBitmap = presenter.loadBitmap(activity, model.getReplayButton());
        // soundOnBitmap and soundOffBitmap are never left null: without a model image, each is
        // decoded from an embedded Base64 PNG.
        if (hasSoundOnImage) soundOnBitmap = presenter.loadBitmap(activity, model.getSoundOn());
        else {
            // The string is decoded twice: the first result supplies the bytes and the second
            // supplies only their length.
            soundOnBitmap = BitmapFactory.decodeByteArray(Base64.decode(SdkUtils.soundOnPng, Base64.DEFAULT), 0, Base64.decode(SdkUtils.soundOnPng, Base64.DEFAULT).length);
        }
        if (hasSoundOffImage) soundOffBitmap = presenter.loadBitmap(activity, model.getSoundOff());
        else {
            soundOffBitmap = BitmapFactory.decodeByteArray(Base64.decode(SdkUtils.soundOffPng, Base64.DEFAULT), 0, Base64.decode(SdkUtils.soundOffPng, Base64.DEFAULT).length);

        }
    }


    /**
     * The add order sets the stacking: the thumbnail covers the video, and the sound button sits
     * above the replay button that shares its slot. The black background fills any area the video
     * leaves uncovered.
     */
    protected void initViews() {
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView = createVideoView();
        addView(videoView);
        thumbnail = createThumbnailView();
        addView(thumbnail);
        progressBar = createProgressBar();
        addView(progressBar);
        progressBar.bringToFront();
        skipButton = createSkipButton();
        addView(skipButton);
        skipButton.bringToFront();
        replayButton = createReplayButton();
        addView(replayButton);
        replayButton.bringToFront();
        soundButton = createSoundButton();
        addView(soundButton);
        soundButton.bringToFront();
        downloadLayout = createDownloadButton();
        addView(downloadLayout);
        downloadLayout.bringToFront();
        setBackgroundColor(Color.BLACK);
    }

    protected void setupListeners() {
        if (skipButton != null)
            skipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSkipRequested();
                }
            });
        if (downloadLayout != null)
            downloadLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadRequested();
                }
            });
        if (soundButton != null)
            soundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSoundRequested();
                }
            });
        if (videoView != null) {
            // The video itself does not take taps, so they fall through to this layout's listener.
            // The download button and the video area both end in presenter.onVideoClicked.
            videoView.setClickable(false);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVideoClickRequested();
                }
            });
        }
        if (replayButton != null)
            replayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReplayRequested();
                }
            });
        if (thumbnail != null)
            thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCompanionClickRequested();
                }
            });
    }

    public VideoAd getPresenter() {
        return presenter;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoModel(VideoModel model) {
        // Only stores the model; it does not rebuild the bitmaps or the views.
        this.model = model;
    }

    /************************* INTERFACE METHODS *******************************/
    public void showLoadingState() {

        // No null checks here: this relies on initViews having created every view. Replay stays
        // hidden because the sound button occupies the same top-left slot.
        progressBar.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        replayButton.setVisibility(View.INVISIBLE);
        soundButton.setVisibility(View.VISIBLE);
        thumbnail.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);


    }

    public void setProgressMaxDuration(int max) {
        if (progressBar != null) {
            // The presenter chooses the units; ProgressBar keeps progress within 0 to max.
            progressBar.setMax(max);
        }
    }

    public void setProgressDuration(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void showSkipButton() {
        // Only shows the button, with no bringToFront, unlike setButtonsVisible.
        if (skipButton != null) skipButton.setVisibility(VISIBLE);
    }

    /**
     * The on...Requested methods are protected hooks between the click listeners and the
     * presenter, so a subclass can intercept any button.
     */
    protected void onSkipRequested() {
        presenter.onCloseClick();
    }

    protected void onReplayRequested() {
        presenter.replayVideo();
    }

    protected void onDownloadRequested() {
        presenter.onVideoClicked();
    }

    protected void onSoundRequested() {
        presenter.toggleSound();
    }

    protected void onVideoClickRequested() {
        presenter.onVideoClicked();
    }

    protected void onCompanionClickRequested() {
        presenter.onCompanionClicked();
    }

    /**
     * Method that shows the thumbnail of the loading view.
     */
    public void showThumbnail(int orientation) {
        if (progressBar != null) {
            // Switches to the end card: the progress bar is hidden, skip and replay are shown, and
            // the thumbnail covers the video. The sound button keeps its visibility and, because
            // it is stacked above replay, replay is seen only once sound is hidden, for example by
            // hideControls.
            progressBar.setVisibility(INVISIBLE);
        }
        if (skipButton != null) {
            skipButton.setVisibility(VISIBLE);
        }
        if (replayButton != null) {
            replayButton.setVisibility(VISIBLE);
        }
        if (thumbnail != null) {
            // Only portrait and landscape change the image. Any other value keeps the current image
            // but still shows the thumbnail.
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // With no model, portraitBitmap is null, which clears the image and leaves
                    // only the embedded background from createThumbnailView.
                    thumbnail.setImageBitmap(portraitBitmap);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    thumbnail.setImageBitmap(landscapeBitmap);
                    break;
            }
            thumbnail.setVisibility(View.VISIBLE);
        }
    }

    public boolean isSkipButtonVisible() {
        // Has no null check; both INVISIBLE and GONE count as not visible.
        return skipButton.getVisibility() == View.VISIBLE;
    }


    public void hideControls() {
        // Leaves the progress bar, the replay button and the thumbnail as they are.
        if (skipButton != null) skipButton.setVisibility(INVISIBLE);
        if (downloadLayout != null) downloadLayout.setVisibility(INVISIBLE);
        if (soundButton != null) soundButton.setVisibility(INVISIBLE);
    }

    /**
     * Method that shows the sound button and, when requested,
     * the skip button and the download button.
     */
    public void setButtonsVisible(boolean showSkipButton, boolean showDownloadButton) {
        // The flags can only show buttons, never hide them. The sound button is always shown and
        // brought to the front.
        if (skipButton != null && showSkipButton) {
            skipButton.setVisibility(VISIBLE);
            skipButton.bringToFront();
        }
        if (downloadLayout != null && showDownloadButton) {
            downloadLayout.setVisibility(VISIBLE);
            downloadLayout.bringToFront();
        }
        if (soundButton != null) {
            soundButton.setVisibility(VISIBLE);
            soundButton.bringToFront();
        }
    }


    /**
     * Method that places the sound on image.
     */
    public void setSoundOnImage() {
        if (soundButton != null) {
            // Builds a new drawable on each call from the bitmap loadBitmaps prepared; that bitmap
            // is never null.
            soundButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), soundOnBitmap));
        }
    }

    /**
     * This method places the sound off image on the sound button.
     */
    public void setSoundOffImage() {
        if (soundButton != null) {
            soundButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), soundOffBitmap));
        }
    }

    /********************* GRAPHICS METHODS ************************/
    private VideoView createVideoView() {
        // Fills the parent and is centered, so the black layout background shows wherever the
        // video leaves space.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        VideoView v = new VideoView(getContext());
        v.setLayoutParams(params);
        return v;
    }

    private ImageView createThumbnailView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        ImageView v = new ImageView(getContext());
        v.setLayoutParams(params);
        // FIT_XY stretches the orientation image to the full screen without keeping its aspect
        // ratio.
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        // The embedded PNG is the background; showThumbnail later draws the orientation image on
        // top of it.
        Bitmap img = BitmapFactory.decodeByteArray(Base64.decode(SdkUtils.thumbnailBackgroundPng, Base64.DEFAULT), 0, Base64.decode(SdkUtils.thumbnailBackgroundPng, Base64.DEFAULT).length);
        v.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), img));
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    private ProgressBar createProgressBar() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(activity, dpProgress));
        params.addRule(ALIGN_PARENT_BOTTOM);
        // The horizontal style provides a LayerDrawable with background, secondary progress and
        // progress layers, which is what the cast below relies on.
        ProgressBar v = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        LayerDrawable layerDrawable = (LayerDrawable) v.getProgressDrawable();

        //Progress
        ShapeDrawable progressDrawable = new ShapeDrawable();
        if (model != null && !SdkUtils.isNullOrEmpty(model.getSliderColor())) {
            // The model color is applied as an SRC_OVER color filter over the shape, while the
            // default branch sets the paint color. Color.parseColor throws
            // IllegalArgumentException for an unparsable string, which would fail construction.
            progressDrawable.setColorFilter(Color.parseColor(model.getSliderColor()), PorterDuff.Mode.SRC_OVER);
        } else {
            progressDrawable.getPaint().setColor(Color.parseColor(DEF_PRIMARY_COLOR));
        }

        //Background
        ShapeDrawable backgroundDrawable = new ShapeDrawable();
        if (model != null && !SdkUtils.isNullOrEmpty(model.getSliderBackground())) {
            backgroundDrawable.setColorFilter(Color.parseColor(model.getSliderBackground()), PorterDuff.Mode.SRC_OVER);
        } else {
            backgroundDrawable.setColorFilter(Color.parseColor(DEF_SECONDARY_COLOR), PorterDuff.Mode.SRC_OVER);
        }

        //Make the clip drawable
        ClipDrawable progressClip = new ClipDrawable(progressDrawable, Gravity.LEFT, 1);
        // The same track drawable fills both the secondary-progress layer and the background
        // layer. Secondary progress is never set in this class, so that layer looks the same as
        // the track.
        layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, backgroundDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.progress, progressClip);
        layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);

        // Setting the drawable back makes the ProgressBar take up the replaced layers.
        v.setProgressDrawable(layerDrawable);
        v.setLayoutParams(params);
        return v;
    }

    private ImageView createSkipButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SdkUtils.dpToPx(activity, dpIcon), SdkUtils.dpToPx(activity, dpIcon));
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        // Top-right corner, 40 dp square, 15 dp from the top and right edges at the default sizes.
        params.rightMargin = SdkUtils.dpToPx(activity, dpMargin);
        params.topMargin = SdkUtils.dpToPx(activity, dpMargin);
        ImageView v = new ImageView(getContext());
        v.setLayoutParams(params);
        // The bitmap is set as the background, which stretches to the 40 dp square; CENTER_INSIDE
        // affects only a foreground image, and none is set.
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (skipBitmap == null) {
            Bitmap img = BitmapFactory.decodeByteArray(Base64.decode(SdkUtils.closeButtonPng, Base64.DEFAULT), 0, Base64.decode(SdkUtils.closeButtonPng, Base64.DEFAULT).length);
            v.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), img));
        } else {
            v.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), skipBitmap));
        }
        // It stays hidden until showLoadingState, showSkipButton, showThumbnail or
        // setButtonsVisible shows it.
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    /**
     * Same top-left slot as the sound button, so visibility and z-order decide which of the two
     * is seen.
     */
    private ImageView createReplayButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SdkUtils.dpToPx(activity, dpIcon), SdkUtils.dpToPx(activity, dpIcon));
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        params.leftMargin = SdkUtils.dpToPx(activity, dpMargin);
        params.topMargin = SdkUtils.dpToPx(activity, dpMargin);
        ImageView v = new ImageView(getContext());
        v.setLayoutParams(params);
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A null replayBitmap means the model had no replay image or no model was present.
        if (replayBitmap == null) {
            Bitmap img = BitmapFactory.decodeByteArray(Base64.decode(SdkUtils.replayButtonPng, Base64.DEFAULT), 0, Base64.decode(SdkUtils.replayButtonPng, Base64.DEFAULT).length);
            v.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), img));
        } else {
            v.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), replayBitmap));
        }
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    private ImageView createSoundButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SdkUtils.dpToPx(activity, dpIcon), SdkUtils.dpToPx(activity, dpIcon));
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        params.leftMargin = SdkUtils.dpToPx(activity, dpMargin);
        params.topMargin = SdkUtils.dpToPx(activity, dpMargin);
        ImageView v = new ImageView(getContext());
        v.setLayoutParams(params);
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Unlike the skip and replay buttons, this one starts visible, as do progressBar and
        // downloadLayout.
        v.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), soundOnBitmap));
        return v;
    }

    /**
     * Method that creates the download button.
     *
     * @return The LinearLayout with the Download text.
     */
    private LinearLayout createDownloadButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom-right corner and wrap-content sized, so the button's size comes from the text
        // plus its 15 dp margins on every side.
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.bottomMargin = SdkUtils.dpToPx(activity, dpMargin);
        params.rightMargin = SdkUtils.dpToPx(activity, dpMargin);
        LinearLayout v = new LinearLayout(getContext());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;

        /*Text*/
        TextView text = new TextView(getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.bottomMargin = SdkUtils.dpToPx(activity, dpMargin);
        params2.topMargin = SdkUtils.dpToPx(activity, dpMargin);
        params2.leftMargin = SdkUtils.dpToPx(activity, dpMargin);
        params2.rightMargin = SdkUtils.dpToPx(activity, dpMargin);
        text.setLayoutParams(params2);
        v.setLayoutParams(params);

        // Each corner takes an x,y radius pair, in raw pixels rather than dp, so the corners look
        // smaller on dense screens.
        float[] customRadius = new float[]{
                8, 8,
                8, 8,
                8, 8,
                8, 8};

        RoundRectShape rr1 = new RoundRectShape(customRadius, null, null);
        ShapeDrawable drw1 = new ShapeDrawable(rr1);

        RoundRectShape rr2 = new RoundRectShape(customRadius, null, null);
        ShapeDrawable drw2 = new ShapeDrawable(rr2);

        if (model != null && !SdkUtils.isNullOrEmpty(model.getSliderColor())) {
            int color = Color.parseColor(model.getSliderColor());
            drw1.getPaint().setColor(color);
            // The pressed shade scales each channel to 40% and truncates it, and Color.rgb makes
            // the result opaque. For example, #FF8040 gives red 102, green 51 and blue 25.
            int red = (int) (Color.red(color) * 0.4);
            int blue = (int) (Color.blue(color) * 0.4);
            int green = (int) (Color.green(color) * 0.4);
            int pressedColor = Color.rgb(red, green, blue);
            drw2.getPaint().setColor(pressedColor);
        } else {
            drw1.getPaint().setColor(Color.parseColor(DEF_PRIMARY_COLOR));
            // Without a model color, the accent color serves as the pressed shade instead of a
            // computed darker one.
            drw2.getPaint().setColor(Color.parseColor(DEF_ACCENT_COLOR));
        }

        StateListDrawable stlist = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the idle shape applies only when
        // the button is not focused, pressed or selected; any one of those three states selects
        // the darker shape.
        stlist.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed, -android.R.attr.state_selected}, drw1);
        stlist.addState(new int[]{android.R.attr.state_pressed}, drw2);
        stlist.addState(new int[]{android.R.attr.state_focused}, drw2);
        stlist.addState(new int[]{android.R.attr.state_selected}, drw2);

        v.setBackgroundDrawable(stlist);
        v.addView(text);
        // The label is a fixed white "DOWNLOAD", independent of the model.
        text.setText("DOWNLOAD");
        text.setTextColor(Color.WHITE);
        return v;
    }
}
