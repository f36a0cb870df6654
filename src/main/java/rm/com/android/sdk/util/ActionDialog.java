/*
 * Builds its layout in code as a padded vertical column. The message sits on top, and beneath it
 * is a row of buttons at the end edge with the negative button first. Both buttons share this
 * dialog as their click handler, and onClick tells them apart by identity against positiveButton.
 */
package rm.com.android.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a message, a positive button and an optional negative button. A button closes the
 * dialog and then runs its listener; Back cancels it and runs the cancel listener.
 */
public class ActionDialog extends Dialog implements View.OnClickListener {
    /**
     * Padding in dp on all four sides, converted to pixels for the activity's screen density.
     */
    private final int dpPadding = 16;

    private final Button positiveButton;
    private final View.OnClickListener positiveListener;
    private final View.OnClickListener negativeListener;

    /**
     * A null title shows no title bar; a null negative text shows no negative button.
     */
    public ActionDialog(Activity activity, String title, String message,
                        String positiveText, String negativeText,
                        View.OnClickListener positiveListener,
                        View.OnClickListener negativeListener,
                        DialogInterface.OnCancelListener cancelListener) {
        super(activity);
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        // requestWindowFeature must run before setContentView below, because the platform refuses
        // it once content is set.
        if (title == null)
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        else
            setTitle(title);
        // A null cancel listener means Back just closes the dialog with no callback.
        setOnCancelListener(cancelListener);

        int padding = SdkUtils.dpToPx(activity, dpPadding);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(activity);
        messageView.setText(message);
        layout.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        // Gravity.END puts the buttons at the trailing edge, so right-to-left layouts mirror them.
        buttons.setGravity(Gravity.END);
        if (negativeText != null) {
            Button negativeButton = new Button(activity);
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(this);
            buttons.addView(negativeButton);
        }
        positiveButton = new Button(activity);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);
        buttons.addView(positiveButton);
        layout.addView(buttons);

        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        // The dialog is already dismissed when the listener runs, so the listener sees it closed.
        dismiss();
        // Only the two buttons are registered with this handler, so any view other than
        // positiveButton is the negative button.
        View.OnClickListener listener = view == positiveButton ? positiveListener : negativeListener;
        if (listener != null)
            listener.onClick(view);
    }
}
