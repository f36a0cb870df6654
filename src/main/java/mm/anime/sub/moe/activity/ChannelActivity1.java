/*
 * Displays a channel's details from intent extras above a single-column list of ReApi rows that
 * grows a page at a time. It matches ChannelActivity except for the column count and its use of
 * ChannelAdapter1. ReApiLoadTask fetches the "ReUrl" extra plus a cursor and parses the JSON array
 * in the background, onPostExecute appends the rows on the main thread, and LoadMoreScrollListener
 * requests the next page using the last row's id. The shared loading flag lets only one request
 * run at a time.
 */
package mm.anime.sub.moe.activity;

import adrt.ADRTLogCatReader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.adapter.ChannelAdapter1;
import mm.anime.sub.moe.api.ReApi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity1 extends AppCompatActivity{

    private RecyclerView recyclerView1;
     /**
      * Held as a field so that the scroll listener can ask it for the last fully visible position.
      */
     private GridLayoutManager gridLayoutManager;
    private List<ReApi> re_api;
    private ChannelAdapter1 adapter;
    private AVLoadingIndicatorView avi1;
    /** True while a page is on its way, and for good once an empty page has ended the list. */
    private boolean loading;
	private RoundTextView tv1;
	private RoundTextView tv3;
	private RoundTextView tv2;
	private RoundTextView tv4;
	private ImageView slimagev;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
     setContentView(R.layout.channel_view);
		final Toolbar toolbar = findViewById(R.id.toolbar);
       
	 	setSupportActionBar(toolbar);
       ActionBar actionBar = getSupportActionBar();
       actionBar.setDisplayHomeAsUpEnabled(true);
	 	
	 	CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
	 	// Needs an intent that carries extras; getExtras() returns null otherwise, and this line
	 	// would throw.
	 	collapsingToolbarLayout.setTitle(getIntent().getExtras().getString("Name"));
	 	
        tv3 = findViewById(R.id.tv3);
		tv4 = findViewById(R.id.tv4);
		tv2 = findViewById(R.id.tv2);
        tv1 = findViewById(R.id.tv1);
		slimagev = findViewById(R.id.image);

		String snme = getIntent().getExtras().getString("Name");
		String simg = getIntent().getExtras().getString("Urll");
		String sinfo = getIntent().getExtras().getString("Info");
		String slist = getIntent().getExtras().getString("Sublist");
		String sencoder = getIntent().getExtras().getString("Encoderr");

		tv1.setText(snme);
		   // Glide shows the logo drawable until the image from the "Urll" extra arrives.
		   Glide.with(this).load(simg)
		           .placeholder(R.drawable.logo)
		           .into(slimagev);
        tv3.setText(sinfo);
		tv2.setText(slist);
		tv4.setText(sencoder);
    
        avi1 = findViewById(R.id.avi1);
        recyclerView1 = findViewById(R.id.revv);
        re_api = new ArrayList<>();
        // This starts before adapter is set, but onPostExecute is queued on the main thread behind
        // the rest of onCreate, so adapter exists by the time it runs.
        load_data_from_server(0);
        // One column, so each row is its own line, and the last fully visible position is the
        // index of the lowest row shown whole.
        gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView1.setLayoutManager(gridLayoutManager);
        adapter = new ChannelAdapter1(this, re_api);
        recyclerView1.setAdapter(adapter);
        recyclerView1.addOnScrollListener(new LoadMoreScrollListener());

    }

    private void load_data_from_server(int cursor) {
        loading = true;
        new ReApiLoadTask().execute(cursor);
    }

    class ReApiLoadTask extends AsyncTask<Integer, Void, List<ReApi>> {

        @Override
        protected List<ReApi> doInBackground(Integer... params) {
            // Rows are collected here and added to re_api on the main thread, in onPostExecute.
            List<ReApi> rows = new ArrayList<>();
			String reUrl = getIntent().getExtras().getString("ReUrl");
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder()
		            .url(reUrl + params[0])
		            .build();
            try {
                Response response = client.newCall(request).execute();
                String jsonData = response.body().string();
                // A body that is not a JSON array, or a row missing id, chlit or chfblink, throws
                // JSONException. rows keeps the entries parsed before that point, so an unparsable
                // body yields an empty list and paging stops.
                JSONArray jsonArray = new JSONArray(jsonData);
                for ( int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ReApi api = new ReApi(jsonObject.getInt("id"), jsonObject.getString("chlit"), jsonObject.getString("chfblink"));
                    rows.add(api);
                }
            } catch (IOException e) {
                e.printStackTrace();
                rows = null;
            } catch (JSONException e) {
                System.out.println("End of content");
            }
            return rows;
        }

        @Override
        protected void onPostExecute(List<ReApi> rows) {
            // Null after a network error, so that the same cursor is asked for again; an empty page
            // ends the list.
            loading = rows != null && rows.isEmpty();
            if (rows != null) re_api.addAll(rows);
            // This also runs when rows is null or empty, so the indicator is hidden after every
            // request, whatever its outcome.
            adapter.notifyDataSetChanged();
            avi1.hide();
        }
    }

    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * With re_api still empty the condition below never holds, so a failed first page is not
         * requested again by scrolling.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Triggered when the last row is fully visible and no page is on its way. Its id is the
            // cursor for the next page.
            if (!loading && !re_api.isEmpty() && gridLayoutManager.findLastCompletelyVisibleItemPosition() == re_api.size() - 1) {
                load_data_from_server(re_api.get(re_api.size() - 1).getId());
                avi1.show();
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow turned on in onCreate, and it is handled like back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
