/*
 * Shows a channel whose details come from "E"-prefixed intent extras (EName, EUrll, EInfo,
 * ESublist, EEncoderr) above a single-column list of ReApi rows shown through ChannelAdapter, with
 * pages fetched from the "EReUrl" extra. A cursor of 0 loads the first page. After that,
 * LoadMoreScrollListener passes the last row's id once that row is fully visible. ReApiLoadTask
 * does the request and JSON parsing in the background and onPostExecute appends the rows on the
 * main thread, while loading keeps a second request from starting until the first has returned.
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
import mm.anime.sub.moe.adapter.ChannelAdapter;
import mm.anime.sub.moe.api.ReApi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngActivity extends AppCompatActivity{

    private RecyclerView recyclerView1;
     /**
      * A field because the scroll listener needs it to find the last fully visible position.
      */
     private GridLayoutManager gridLayoutManager;
    private List<ReApi> re_api;
    private ChannelAdapter adapter;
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
       // The up arrow shown here arrives in onOptionsItemSelected as android.R.id.home.
       actionBar.setDisplayHomeAsUpEnabled(true);
	 	
	 	CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
	 	// The title, like tv1, uses "EName". Extras must be present.
	 	collapsingToolbarLayout.setTitle(getIntent().getExtras().getString("EName"));
	 	
        tv3 = findViewById(R.id.tv3);
		tv4 = findViewById(R.id.tv4);
		tv2 = findViewById(R.id.tv2);
        tv1 = findViewById(R.id.tv1);
		slimagev = findViewById(R.id.image);

		String ename = getIntent().getExtras().getString("EName");
		String eimg = getIntent().getExtras().getString("EUrll");
		String ein = getIntent().getExtras().getString("EInfo");
		String esl = getIntent().getExtras().getString("ESublist");
		String een = getIntent().getExtras().getString("EEncoderr");
		
		tv1.setText(ename);
		   // Glide shows the logo drawable until the image at the "EUrll" extra has loaded.
		   Glide.with(this).load(eimg)
		           .placeholder(R.drawable.logo)
		           .into(slimagev);
        tv3.setText(ein);
		tv2.setText(esl);
		tv4.setText(een);

        avi1 = findViewById(R.id.avi1);
        recyclerView1 = findViewById(R.id.revv);
        re_api = new ArrayList<>();
        // This is called before adapter is assigned. onPostExecute is posted to the main thread,
        // which finishes onCreate first, so adapter is set by the time the rows arrive.
        load_data_from_server(0);
        // One column: each ReApi row takes a full line, and the last fully visible position is the
        // lowest whole row on screen.
        gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView1.setLayoutManager(gridLayoutManager);
        adapter = new ChannelAdapter(this, re_api);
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
			// This reads "EReUrl", not "ReUrl". The cursor is appended as text, so 0 gives reUrl +
			// "0" and a later cursor of 88 gives reUrl + "88".
			String reUrl = getIntent().getExtras().getString("EReUrl");
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder()
		            .url(reUrl + params[0])
		            .build();
            try {
                Response response = client.newCall(request).execute();
                String jsonData = response.body().string();
                // A body that is not a JSON array, or a row without id, chlit or chfblink, throws
                // JSONException. Only the rows read before it are kept, so a wholly unparsable
                // body returns an empty list and ends paging.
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
            // This is reached for null, empty and full results alike, so the indicator is hidden
            // after every request.
            adapter.notifyDataSetChanged();
            avi1.hide();
        }
    }

    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * If re_api is still empty the condition below cannot hold, so a failed first page is not
         * fetched again by scrolling.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // When the last row is fully visible and no page is on its way, its id becomes the next
            // cursor and the indicator shows.
            if (!loading && !re_api.isEmpty() && gridLayoutManager.findLastCompletelyVisibleItemPosition() == re_api.size() - 1) {
                load_data_from_server(re_api.get(re_api.size() - 1).getId());
                avi1.show();
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow set in onCreate, and it is handled like back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
