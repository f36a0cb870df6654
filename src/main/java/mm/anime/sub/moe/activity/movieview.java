/*
 * Fills one movie's detail screen from the intent extras Vdname, Vdinfo, Vdencoder and Vdurl. The
 * cover and the watch button share one WatchClickListener, which holds Vdlink. A tap passes that
 * link to startActivity as an ACTION_VIEW intent, so the system picks the app that plays it. The
 * Up arrow acts as Back.
 */
package mm.anime.sub.moe.activity;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mm.anime.sub.moe.R;

/**
 * Detail screen of one movie, from the extras MovieAdapter sends. Tapping the cover or the watch
 * button opens Vdlink in whatever app handles ACTION_VIEW.
 */
public class movieview extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movieview);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setTitle(extras.getString("Vdname"));
		((TextView) findViewById(R.id.vdname)).setText(extras.getString("Vdname"));
		((TextView) findViewById(R.id.vdinfo)).setText(extras.getString("Vdinfo"));
		((TextView) findViewById(R.id.vdencoder)).setText(extras.getString("Vdencoder"));
		ImageView cover = findViewById(R.id.vdcover);
		// Vdurl is the cover's image address. The logo shows until Glide loads it.
		Glide.with(this).load(extras.getString("Vdurl")).placeholder(R.drawable.logo).into(cover);

		// One listener serves both views. The link is read once, when the screen is created.
		WatchClickListener watch = new WatchClickListener(extras.getString("Vdlink"));
		cover.setOnClickListener(watch);
		findViewById(R.id.vdwatch).setOnClickListener(watch);
	}

	class WatchClickListener implements View.OnClickListener {

		private final String link;

		WatchClickListener(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View v) {
			// The link is parsed as given. If no app handles the URI, startActivity throws
			// ActivityNotFoundException.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the Up arrow. It behaves like Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true keeps the superclass from handling the item.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
