package rm.com.android.sdk.ads.mraid;

import android.content.pm.ActivityInfo;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rm.com.android.sdk.util.SdkLog;
import rm.com.android.sdk.util.SdkUtils;

public class MraidBridge {

    /**
     * Puts a script tag for the given URL, a style that zeroes the body margin and a viewport meta
     * tag ahead of the ad HTML, in that order.
     */
    public static String buildHtml(String htmlData, String url) {
        return "<script src=\"" + url + "\"></script> " +
                "<style> " +
                "body { margin : 0px; } " +
                "</style>" +
                "<meta name=\"viewport\" content=\"initial-scale=1\">" +
                htmlData;
    }

    /**
     * Parse a MRAID Command url to retrieve its parameters
     *
     * @param uri - mraid command:
     *            <p>
     *            mraid://open?url=thisisandroid
     * @return list of pair parameters:
     * <ul>
     * <li>param1=url</li>
     * <li>value1=thisisandroid</li>
     * </ul>
     */
    private static List<UrlQuerySanitizer.ParameterValuePair> parseQuery(String uri) {

        // No parameter names are registered here, so unregistered ones must be allowed; without
        // this flag the list would lack the command's arguments.
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(uri);

        return sanitizer.getParameterList();
    }

    /**
     * Run the MRAID ready script in the webview
     *
     * @param webView - the webview to be notified
     */
    public static void fireReadyScript(WebView webView) {


        webView.loadUrl("javascript:" + MraidScript.READY.getScript());
    }

    public static void fireSizeChange(WebView webView, int width, int height, int left, int top) {


        // String.replace swaps literal text, not a regex, and replaces every occurrence of each
        // placeholder.
        String s = "javascript:" + MraidScript.SIZE_CHANGE.getScript();
        s = s.replace("%WIDTH", String.valueOf(width));
        s = s.replace("%HEIGHT", String.valueOf(height));
        s = s.replace("%TOP_MARGIN", String.valueOf(top));
        s = s.replace("%LEFT_MARGIN", String.valueOf(left));
        webView.loadUrl(s);
    }

    /**
     * Notify the MRAID ad the state of the ad has changed
     *
     * @param webView - the webview to be notified
     * @param state   - the new state of the Ad
     */
    public static void fireStateChange(WebView webView, String state) {


        String s = "javascript:" + MraidScript.STATE_CHANGE.getScript();
        s = s.replace("%STATE", state);
        webView.loadUrl(s);
    }

    /**
     * Notify the MRAID ad an error occurred
     *
     * @param webView - the webview to be notified
     * @param message - the error message
     * @param action  - the command that failed
     */
    public static void fireErrorEvent(WebView webView, String message, String action) {


        String s = "javascript:" + MraidScript.ERROR.getScript();
        s = s.replace("%ERROR", message);
        s = s.replace("%METHOD", action);
        webView.loadUrl(s);
    }

    /**
     * Notify the MRAID ad the display area is ready
     *
     * @param webView - the webview to be notified
     * @param state  - the view state
     * @param adPlacementType - the ad placement type
     * @param maxWidth        - the maximum ad width
     * @param maxHeight       - the maximum ad height
     * @param width           - the ad width
     * @param height          - the ad height
     * @param left            - the left position margin
     * @param top             - the top position margin
     */
    public static void fireReadyEvent(WebView webView, String state, String adPlacementType, int maxWidth, int maxHeight, int width, int height, int left, int top) {


        String s = "javascript:" + MraidScript.READY_EVENT.getScript();
        s = s.replace("%AD_UNIT", adPlacementType);

        // The MAX placeholders must be filled before %WIDTH and %HEIGHT, because those are
        // substrings of them. Done the other way round, %MAX_WIDTH with a width of 320 would
        // become %MAX_320 and never receive maxWidth.
        s = s.replace("%MAX_WIDTH", String.valueOf(maxWidth));
        s = s.replace("%MAX_HEIGHT", String.valueOf(maxHeight));

        s = s.replace("%WIDTH", String.valueOf(width));
        s = s.replace("%HEIGHT", String.valueOf(height));
        s = s.replace("%TOP_MARGIN", String.valueOf(top));
        s = s.replace("%LEFT_MARGIN", String.valueOf(left));
        // String.valueOf turns a null state into the text null instead of failing.
        s = s.replace("%STATE", String.valueOf(state));

        SdkLog.log("fireReadyEvent - " + s);
        webView.loadUrl(s);
    }


    /**
     * Dispatch a MRAID command url to the Handler
     *
     * @param webView - the webView to be notified
     * @param command - the mraid command
     * @param handler - the command listener
     */
    public static void dispatchCommand(WebView webView, String command, MraidCommandHandler handler) {

        URI uri;

        try {

            // A command that is not valid URI syntax is reported to the ad as an error event and
            // goes no further.
            uri = new URI(command);

        } catch (URISyntaxException e) {

            SdkLog.error("Invalid MRAID URL: " + command);
            fireErrorEvent(webView, "MRAID command url invalid", command);
            return;
        }

        // A URL with any other scheme, or with none, is dropped silently, with no error event.
        if (!"mraid".equals(uri.getScheme())) {

            return;
        }

        String host = uri.getHost();

        MraidCommand mraidCommand = MraidCommand.fromName(host);

        if (mraidCommand == MraidCommand.UNSPECIFIED) {

            SdkLog.log("unkown command - " + host);
            fireErrorEvent(webView, "MRAID command unknown", host);
            return;
        }

        Map<String, String> args = new HashMap<String, String>();

        // The full command string is parsed again for its query. When a name repeats, the pair put
        // into the map last wins.
        List<UrlQuerySanitizer.ParameterValuePair> parameters = parseQuery(command);

        for (UrlQuerySanitizer.ParameterValuePair parameter : parameters) {

            args.put(parameter.mParameter, parameter.mValue);
        }

        try {

            // Exceptions from runCommand or from the handler, including the missing-argument
            // checks, become an error event with the exception message and the command name.
            runCommand(webView, mraidCommand, args, handler);

        } catch (Exception e) {

            fireErrorEvent(webView, e.getMessage(), mraidCommand.toString());
        }
    }


    /**
     * Maps one command to one handler call, reading named arguments from args; an argument that is
     * absent reads as null.
     */
    private static void runCommand(WebView webView, MraidCommand command, Map<String, String> args, MraidCommandHandler handler) throws Exception {

        SdkLog.log("RUN - " + command.getName());

        switch (command) {

            case BACK:
                handler.onBackPressed();
                break;

            case CLOSE: {

                handler.close();
            }

            break;

            case EXPAND: {

                // An absent url is passed on as null, and false is the fallback given for
                // shouldUseCustomClose.
                String url = args.get("url");

                boolean shouldUseCustomClose =
                        SdkUtils.parseBoolean(args.get("shouldUseCustomClose"), false);

                handler.expand(url, shouldUseCustomClose);
            }
            break;

            case USE_CUSTOM_CLOSE: {

                boolean shouldUseCustomClose =
                        SdkUtils.parseBoolean(args.get("shouldUseCustomClose"), false);

                handler.setUseCustomClose(shouldUseCustomClose);
            }
            break;

            case OPEN: {

                String uri = args.get("url");

                // OPEN needs a non-empty url; otherwise the thrown exception becomes an error
                // event in dispatchCommand.
                if (TextUtils.isEmpty(uri)) {
                    throw new Exception("Attempted  to call Open without URL");
                }

                handler.expandToUrl(uri);
            }
            break;

            case RESIZE: {

                Integer width = SdkUtils.parseInteger(args.get("width"));
                Integer height = SdkUtils.parseInteger(args.get("height"));
                Integer offsetX = SdkUtils.parseInteger(args.get("offsetX"));
                Integer offsetY = SdkUtils.parseInteger(args.get("offsetY"));


                if (width == null || height == null || offsetX == null || offsetY == null) {
                    throw new Exception("Attempted  to call Resize without all required parameters");
                }

                String customClosePosition = args.get("customClosePosition");

                if (customClosePosition == null) {
                    customClosePosition = "top-right";
                }

                // Unlike the other boolean arguments, allowOffscreen falls back to true.
                boolean allowOffscreen =
                        SdkUtils.parseBoolean(args.get("allowOffscreen"), true);

                handler.resize(width, height, offsetX, offsetY, customClosePosition, allowOffscreen);

            }

            break;

            case SET_ORIENTATION_PROPERTIES: {

                boolean allowOrientationChange =
                        SdkUtils.parseBoolean(args.get("allowOrientationChange"), false);

                String forceOrientation = args.get("forceOrientation");

                // forceOrientation is turned into an ActivityInfo constant before it reaches the
                // handler.
                handler.setOrientation(allowOrientationChange, toOrientation(forceOrientation));
            }

            break;

            case PLAY_VIDEO: {
                handler.playVideo(args.get("videoUrl"));
            }

            break;

            case STORE_PICTURE: {

                String url = args.get("pictureUrl");

                // Saving goes through PictureSaver, with a callback that reports failures to this
                // WebView as errors for this command.
                new PictureSaver(webView.getContext()).storePicture(url, new StorePictureCallback(webView, command));

            }

            break;

            case CREATE_CALENDAR_EVENT: {

                // The whole argument map is handed over as it stands.
                CalendarEvents.create(webView.getContext(), args);
            }

            break;

            case LOG: {

                // When msg is absent, message is null and replaceAll throws, which dispatchCommand
                // turns into an error event. Underscores in the text are logged as spaces.
                String message = args.get("msg");
                message = message.replaceAll("_", " ");

                Log.w("MRAID Ad Log", message);
            }
            break;

            // dispatchCommand already stops UNSPECIFIED before this call, so these branches only
            // catch commands that have no case here.
            case UNSPECIFIED:

            default:

                throw new Exception("Unspecified MRAID Javascript command");
        }


    }


    /**
     * Notify the MRAID ad if its display area is visible on the screen
     *
     * @param webView    - the webview to be notified
     * @param isVisible - indicate the ad display area visibility (true=visible) (false=not visible)
     */
    public static void fireViewableChange(WebView webView, boolean isVisible) {


        String s = "javascript:" + MraidScript.VIEWABLE_CHANGE.getScript();
        s = s.replace("%IS_VIEWABLE", Boolean.toString(isVisible));
        webView.loadUrl(s);
    }


    /**
     * Maps portrait and landscape to the matching ActivityInfo constants; any other value,
     * including null, gives SCREEN_ORIENTATION_UNSPECIFIED.
     */
    private static int toOrientation(String orientation) {

        return "portrait".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : "landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

}
