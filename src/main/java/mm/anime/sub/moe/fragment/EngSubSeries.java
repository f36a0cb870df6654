/*
 * Shows a three-column grid of series read page by page from a JSON feed, and fetches the next
 * page when the user scrolls to the last fully visible item. onCreateView resets the list and page
 * counter, starts a Volley queue and asks for page 1. The response listener parses items into the
 * shared list, refreshes the adapter and advances requestCount. The loading flag is set by getData
 * and changed by either listener, so a scroll asks for a new page only after the previous one has
 * answered.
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
import mm.anime.sub.moe.adapter.EngSubSeriesAdapter;
import mm.anime.sub.moe.api.EngAnimeApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngSubSeries extends Fragment {
    private AVLoadingIndicatorView avi;
    private List<EngAnimeApi> listeng;
    private RequestQueue requestQueue;
    /**
     * Page number for the next request; starts at 1 and goes up by one per page received.
     */
    private int requestCount = 1;
    /** True while a page is on its way, and for good once an empty page has ended the list. */
    private boolean loading;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.eng_sub_series, container, false);
        avi = rootView.findViewById(R.id.engavi);

        recyclerView = rootView.findViewById(R.id.engrecyclerView);

        recyclerView.setHasFixedSize(true);

        // Three spans per row. The end-of-list check later casts this manager to
        // LinearLayoutManager, which GridLayoutManager extends.
        gridLayoutManager = new GridLayoutManager(getActivity(),3);

        recyclerView.setLayoutManager(gridLayoutManager);

        // Each new view starts again from an empty list and page 1.
        listeng = new ArrayList<>();
        requestCount = 1;

        requestQueue = Volley.newRequestQueue(getActivity());

        // Page 1 is queued before the adapter exists. Volley delivers responses on the main
        // thread, which is still busy finishing onCreateView, so parseData finds the adapter set.
        getData();

        adapter = new EngSubSeriesAdapter(listeng,getActivity());

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EngSubSeriesScrollListener());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new queue for the next view.
        requestQueue.stop();
    }
    private JsonArrayRequest getDataFromServer(int requestCount){

        // The page number is appended as a query parameter, so page 3 gives a URL ending in
        // page=3.
        return new JsonArrayRequest("http://anime-feed.example/Data/Efeed.php?page=" + requestCount, new EngSubSeriesResponseListener(), new EngSubSeriesErrorListener());

    }
    private void getData(){
        // Setting the flag first stops the scroll listener from queuing a second request for the
        // same page.
        loading = true;
        avi.show();
        requestQueue.add(getDataFromServer(requestCount));
    }
    class EngSubSeriesResponseListener implements Response.Listener<JSONArray> {
        @Override
        public void onResponse(JSONArray response) {
            parseData(response);
            // Counted once it has come, so that a page that failed is asked for again; an empty
            // page ends the list.
            requestCount++;
            // A page of 12 items leaves loading false, so the next scroll at the end fetches the
            // following page. An empty array leaves it true, so no later scroll fetches again.
            loading = response.length() == 0;
            avi.hide();


        }
    }
    class EngSubSeriesErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Clearing the flag without touching requestCount lets the next scroll event at the
            // end retry the same page.
            loading = false;
            avi.hide();
            Toast.makeText(getActivity(), "Anime series \u1019\u103a\u102c\u1038 \u101b\u101a\u1030\u1019\u1030 \u1000\u102f\u1014\u1039\u1006\u1036\u102f\u1038\u1015\u102b\u103b\u1015\u102e", Toast.LENGTH_SHORT).show();
        }
    }
    private void parseData(JSONArray array){
        // Each element becomes one entry, appended in order. If a key is missing, getString
        // throws, the setters after it are skipped, and the partly filled entry is still added.
        for(int i = 0; i<array.length(); i++) {
            EngAnimeApi eng = new EngAnimeApi();
            try {
                JSONObject json = array.getJSONObject(i);
                eng.setEUrll(json.getString("EUrll"));
                eng.setEName(json.getString("EName"));
                eng.setEInfo(json.getString("EInfo"));
                eng.setEEncoderr(json.getString("EEncoderr"));
                eng.setESublist(json.getString("ESublist"));
                eng.setEReUrl(json.getString("EReUrl"));

            }catch (JSONException e) {
                e.printStackTrace();}
            listeng.add(eng);
        }
        // One full refresh after the loop covers every appended row. For an empty array it runs
        // with nothing changed.
        adapter.notifyDataSetChanged();
    }
    class EngSubSeriesScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Called on every scroll event; while the last item stays fully visible, the next page
            // is enqueued once the one on its way has come.
            if (isLastItemDisplaying(recyclerView) && !loading) {
                getData();
            }
        }
    }

    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // An empty adapter never counts as being at the end. With 12 items, this is true only when
        // position 11 is the last completely visible one.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        // Reached whenever the end is not fully in view, so the indicator is hidden in that case
        // too.
        avi.hide();
        return false;
    }

}
