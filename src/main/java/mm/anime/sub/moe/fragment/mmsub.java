package mm.anime.sub.moe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import mm.anime.sub.moe.adapter.MMSubSeriesAdapter;
import mm.anime.sub.moe.api.AnimeApi1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged grid of series fetched as JSON arrays. Each page is appended to listSeries, which the
 * adapter reads directly.
 */
public class mmsub extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<AnimeApi1> listSeries;
    private GridLayoutManager gridLayoutManager;
    private RequestQueue requestQueue;
    private ProgressBar progressBar;
    private AVLoadingIndicatorView avi;
    /**
     * Page number of the next request. It starts at 1, so the first call asks for page=1.
     */
    private int requestCount = 1;
    /** True while a page is on its way, and for good once an empty page has ended the list. */
    private boolean loading;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mm_sub_series, container, false);
        avi = rootView.findViewById(R.id.avi);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        listSeries = new ArrayList<>();
        requestCount = 1;
        requestQueue = Volley.newRequestQueue(getActivity());
        // The response is delivered later on the main thread, after this method has set adapter,
        // so parseData finds it set.
        getData();
        adapter = new MMSubSeriesAdapter(listSeries, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new SeriesScrollListener());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new queue for the next view.
        requestQueue.stop();
    }

    /**
     * Builds the request for one page; for example, 3 appends page=3 to the feed URL.
     */
    private JsonArrayRequest getDataFromServer(int requestCount) {
        return new JsonArrayRequest("http://anime-feed.example/Data/feed.php?page=" + requestCount,
                new SeriesResponseListener(),
                new SeriesErrorListener());
    }

    /**
     * Queues the current page and shows the indicator until it has come; the response listener
     * advances the counter.
     */
    private void getData() {
        loading = true;
        avi.show();
        requestQueue.add(getDataFromServer(requestCount));
    }

    /**
     * Appends one AnimeApi1 per array element in order, then refreshes the whole list. An empty
     * array adds nothing.
     */
    private void parseData(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            AnimeApi1 series = new AnimeApi1();
            try {
                JSONObject json = array.getJSONObject(i);
                series.setUrll(json.getString("Urll"));
                series.setName(json.getString("Name"));
                series.setInfo(json.getString("Info"));
                series.setEncoderr(json.getString("Encoderr"));
                series.setSublist(json.getString("Sublist"));
                series.setReUrl(json.getString("ReUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listSeries.add(series);
        }
        adapter.notifyDataSetChanged();
    }

    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            // The cast holds because GridLayoutManager extends LinearLayoutManager.
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // True only when the item at the last adapter index is completely visible. An empty
            // list always gives false.
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        avi.hide();
        return false;
    }

    /**
     * Requests the next page whenever a scroll leaves the last item fully on screen and no page is
     * on its way.
     */
    class SeriesScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isLastItemDisplaying(recyclerView) && !loading) {
                getData();
            }
        }

    }

    class SeriesResponseListener implements Response.Listener<JSONArray> {
        @Override
        public void onResponse(JSONArray response) {
            parseData(response);
            // Counted once it has come, so that a page that failed is asked for again; an empty
            // page ends the list.
            requestCount++;
            loading = response.length() == 0;
            avi.hide();
        }
    }

    class SeriesErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            loading = false;
            avi.hide();
            Toast.makeText(getActivity(), "Anime series \u1019\u103a\u102c\u1038 \u101b\u101a\u1030\u1019\u1030 \u1000\u102f\u1014\u1039\u1006\u1036\u102f\u1038\u1015\u102b\u103b\u1015\u102e", Toast.LENGTH_SHORT).show();

        }
    }
}
