/*
 * Shows an episode's title from the chlit extra and, on first creation only, queues chfblink with
 * DownloadManager under that same title. The system then fetches the file and keeps a notification
 * up until the download completes. The Up arrow acts as Back.
 */
package mm.anime.sub.moe.activity;

import adrt.ADRTLogCatReader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import mm.anime.sub.moe.R;

/**
 * Download screen of one episode, from the extras ChannelAdapter sends: it shows chlit and hands
 * chfblink to the system's DownloadManager, whose notification shows the progress.
 */
public class download extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.download);

		Bundle extras = getIntent().getExtras();
		String chlit = extras.getString("chlit");
		((TextView) findViewById(R.id.dltitle)).setText(chlit);

		// On recreation the download is already queued; enqueuing again would fetch it twice.
		if (savedInstanceState == null) {
			// The URI comes straight from the chfblink extra, with no check before the request is
			// built.
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(extras.getString("chfblink")));
			request.setTitle(chlit);
			// VISIBLE_NOTIFY_COMPLETED keeps the notification during the download and after it
			// finishes. enqueue returns an id that is not kept, so this screen cannot query or
			// cancel the download afterwards.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the Up arrow. It behaves like Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true stops the menu event here, so the superclass never sees it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
