/*
 * Lists data series in a three-column grid, filled page by page from a JSON feed as the user
 * reaches the bottom. onCreateView clears the list, sets the page back to 1, makes a Volley queue
 * and asks for the first page. Each answer is parsed into the shared list and shown through
 * DataAdapter, and requestCount then moves on by one. The scroll listener calls getData only while
 * loading is false, and only when the last item is completely visible.
 */
package mm.anime.sub.moe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.adapter.DataAdapter;
import mm.anime.sub.moe.api.DataApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMDataSeries extends Fragment {
    private AVLoadingIndicatorView avi;
    private List<DataApi> data;
    private RequestQueue requestQueue;
    /**
     * Next page to fetch, starting at 1; it goes up when a page has come, so a failed page is
     * fetched again.
     */
    private int requestCount = 1;
    /** True while a page is on its way, and for good once an empty page has ended the list. */
    private boolean loading;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private GridLayoutManager gridLayoutManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.data_series, container, false);
        avi = rootView.findViewById(R.id.davi);

        recyclerView = rootView.findViewById(R.id.drecyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns. The end check casts this to LinearLayoutManager, which holds because
        // GridLayoutManager extends it.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // A recreated view begins with a fresh list and page 1, so earlier rows are not kept.
        data = new ArrayList<>();
        requestCount = 1;

        requestQueue = Volley.newRequestQueue(getActivity());

        // The request goes out before the adapter is built. Volley posts the answer to the main
        // thread, which only runs it after this method returns, so parseData sees the adapter.
        getData();

        adapter = new DataAdapter(data,getActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new MMDataSeriesScrollListener());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new queue for the next view.
        requestQueue.stop();
    }
    private JsonArrayRequest getDataFromServer(int requestCount){
        // For requestCount 2 the URL ends with page=2. Each request gets its own pair of
        // listeners.
        return new JsonArrayRequest("http://anime-feed.example/Data/datafeed.php?page=" + requestCount, new MMDataSeriesResponseListener(), new MMDataSeriesErrorListener());
    }
    private void getData(){
        // Raising the flag before enqueueing keeps further scroll events from asking for the same
        // page.
        loading = true;
        avi.show();
        requestQueue.add(getDataFromServer(requestCount));
    }
    class MMDataSeriesResponseListener implements Response.Listener<JSONArray> {
        @Override
        public void onResponse(JSONArray response) {
            parseData(response);
            // Counted once it has come, so that a page that failed is asked for again; an empty
            // page ends the list.
            requestCount++;
            // After a page of 9 items the flag drops and the next scroll at the end loads page
            // requestCount. After an empty page it stays raised and loading stops.
            loading = response.length() == 0;
            avi.hide();
        }
    }
    class MMDataSeriesErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The page number is left as it was, so the next scroll at the end asks for the same
            // page again.
            loading = false;
            avi.hide();
            Toast.makeText(getActivity(), "Anime series \u1019\u103a\u102c\u1038 \u101b\u101a\u1030\u1019\u1030 \u1000\u102f\u1014\u1039\u1006\u1036\u102f\u1038\u1015\u102b\u103b\u1015\u102e", Toast.LENGTH_SHORT).show();
        }
    }
    private void parseData(JSONArray array){
        // Items are added in feed order. When a getString call throws for a missing key, the
        // remaining setters are skipped but the object is still added.
        for(int i = 0; i<array.length(); i++) {
            DataApi d = new DataApi();
            try {
                JSONObject json = array.getJSONObject(i);
                d.setDName(json.getString("DName"));
                d.setDUrll(json.getString("DUrll"));
                d.setDInfo(json.getString("DInfo"));
                d.setDEncoderr(json.getString("DEncoderr"));
                d.setDSublist(json.getString("DSublist"));
                d.setDReUrl(json.getString("DReUrl"));
            }catch (JSONException e) {
                e.printStackTrace();}
            data.add(d);
        }
        // A single refresh after all items are added redraws the grid once per page rather than
        // once per item.
        adapter.notifyDataSetChanged();
    }
    class MMDataSeriesScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A scroll event at the end of the list queues the next page, unless one is on its
            // way or the list has ended.
            if (isLastItemDisplaying(recyclerView) && !loading) {
                getData();
            }
        }
    }
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // With no items there is no end to reach. With 9 items, true only when position 8 is the
        // last completely visible one.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        // Also runs when the end is not fully in view, hiding the indicator then.
        avi.hide();
        return false;
    }

}
