/*
 * Fills one book's detail screen from intent extras, then fetches its chapter list with a
 * ChapterLoadTask. The task downloads the JSON array at BRUrll on a background thread and appends
 * one Breapi per entry to bre_api, the list BookiAdapter was built with. onPostExecute then runs
 * on the main thread, refreshes the adapter and hides the loading indicator. The Up arrow in the
 * toolbar acts as Back.
 */
package mm.anime.sub.moe.activity;

import adrt.ADRTLogCatReader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.adapter.BookiAdapter;
import mm.anime.sub.moe.api.Breapi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen of one book, from the extras BookAdapter sends. Below it, the book's chapters are
 * loaded once from BRUrll and listed by BookiAdapter.
 */
public class bookview extends AppCompatActivity {

	/**
	 * Owned by the activity and shared with adapter. Only ChapterLoadTask adds to it.
	 */
	private List<Breapi> bre_api;
	private BookiAdapter adapter;
	private AVLoadingIndicatorView bvavi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookview);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The screen reads the keys bname, btran, bsub, bcho, binfo and BRUrll from these extras.
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setTitle(extras.getString("bname"));
		((TextView) findViewById(R.id.bvname)).setText(extras.getString("bname"));
		((TextView) findViewById(R.id.bvtran)).setText(extras.getString("btran"));
		((TextView) findViewById(R.id.bvsub)).setText(extras.getString("bsub"));
		((TextView) findViewById(R.id.bvcho)).setText(extras.getString("bcho"));
		ImageView cover = findViewById(R.id.bvcover);
		// binfo holds the cover's image address. The logo shows while Glide loads it.
		Glide.with(this).load(extras.getString("binfo")).placeholder(R.drawable.logo).into(cover);

		bvavi = findViewById(R.id.bvavi);
		RecyclerView chapters = findViewById(R.id.bvchapters);
		chapters.setLayoutManager(new LinearLayoutManager(this));
		bre_api = new ArrayList<>();
		// The adapter shares bre_api, so the chapters the task adds appear after
		// notifyDataSetChanged.
		adapter = new BookiAdapter(this, bre_api);
		chapters.setAdapter(adapter);
		// execute runs doInBackground on a worker thread, with BRUrll as params[0].
		new ChapterLoadTask().execute(extras.getString("BRUrll"));
	}

	class ChapterLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// A new client is built for each load. execute blocks this worker thread until the
			// response arrives, which is why the call runs off the main thread.
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder()
					.url(params[0])
					.build();
			try {
				Response response = client.newCall(request).execute();
				// The whole body is read into one string and must be a top-level JSON array of
				// objects.
				JSONArray jsonArray = new JSONArray(response.body().string());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Each object needs strings "cname" and "clink". JSONException ends the loop,
					// keeping the chapters already added; a non-array body adds none.
					bre_api.add(new Breapi(jsonObject.getString("cname"), jsonObject.getString("clink")));
				}
			} catch (IOException e) {
				// On a network failure the list stays empty; onPostExecute still hides the
				// indicator.
				e.printStackTrace();
			} catch (JSONException e) {
				// Only a message is printed. onPostExecute runs just as it does after success.
				System.out.println("End of content");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns, whatever it caught, so the
			// adapter sees the finished list in one refresh.
			adapter.notifyDataSetChanged();
			bvavi.hide();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the Up arrow. It behaves like Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true marks the item handled, so the superclass handling is skipped.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
