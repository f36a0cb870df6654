/*
 * Shows the splash layout and then branches on InternetConnection.isAvailable. With a connection,
 * a Timer runs StartDrawerTask after Delay milliseconds, which finishes this activity and starts
 * MainDrawer; onDestroy cancels that timer, so leaving early drops the pending launch. Without a
 * connection, a dialog that back and outside taps cannot dismiss is shown, and its only button
 * finishes the activity, so the app goes no further.
 */
package mm.anime.sub.moe;

import adrt.ADRTLogCatReader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import mm.anime.sub.moe.activity.MainDrawer;
import mm.anime.sub.moe.model.InternetConnection;

public class MainActivity extends AppCompatActivity {
	TextView textViewId;
	/**
	 * In milliseconds: 2000 opens the drawer two seconds after onCreate.
	 */
	long Delay = 2000;

	/** Opens MainDrawer after Delay; null without a connection. */
	Timer RunSplash;
	NetworkInfo myNetworkInfo; 
	ConnectivityManager myConnectivityManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		if (InternetConnection.isAvailable(this)) {
			RunSplash = new Timer();
			// Start
			RunSplash.schedule(new StartDrawerTask(), Delay);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
			// Because the dialog is not cancelable, FinishOnClickListener on its one button is the
			// only way out of it.
			alertDialogBuilder
					.setMessage("\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039\u1016\u103c\u1004\u1039\u1037\u1015\u102b\u1025\u102e\u1038")
					.setCancelable(false)
					.setPositiveButton("\u1015\u102d\u1010\u1039\u101b\u1014\u1039",new FinishOnClickListener());

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back during the splash: the drawer is not opened after the user has left.
		if (RunSplash != null) RunSplash.cancel();
	}

	/**
	 * Runs on the Timer's own thread, not on the main thread.
	 */
	class StartDrawerTask extends TimerTask {

		@Override
		public void run() {
			finish();
			MainActivity.this.startActivity(new Intent(MainActivity.this, MainDrawer.class));
		}
	}

	class FinishOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
}
