/*
 * Shows manga and webtoon entries in a single-column list, fetched page by page from a JSON feed
 * and extended when the user scrolls to the end. onCreateView resets the list and page counter,
 * creates a Volley queue and requests page 1. The response listener turns each JSON object into a
 * BookApi, refreshes BookAdapter and advances the page. The loading flag ties getData to the
 * listeners, so the scroll listener requests a page only after the last one answered.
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
import mm.anime.sub.moe.adapter.BookAdapter;
import mm.anime.sub.moe.api.BookApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMSubBook extends Fragment {
    private AVLoadingIndicatorView bavi;
    private List<BookApi> listbook;
    private RequestQueue requestQueue;
    /**
     * Page number for the next request, from 1 upward; it is raised when a page has come, so a
     * failed page is requested again.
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
        View rootView = inflater.inflate(R.layout.mm_sub_book, container, false);
        bavi = rootView.findViewById(R.id.bavi);

        recyclerView = rootView.findViewById(R.id.brecyclerView);
        recyclerView.setHasFixedSize(true);
        // A grid with one span behaves as a single column. It is still a LinearLayoutManager,
        // which the end check casts to.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Each new view begins again with an empty list at page 1.
        listbook = new ArrayList<>();
        requestCount = 1;

        requestQueue = Volley.newRequestQueue(getActivity());

        // The adapter is set after this call, before any answer can arrive, because Volley runs
        // the listener on the main thread once this method has returned.
        getData();

        adapter = new BookAdapter(listbook,getActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new MMSubBookScrollListener());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new queue for the next view.
        requestQueue.stop();
    }
    private JsonArrayRequest getDataFromServer(int requestCount){
        // The page number goes into the query string, so page 4 ends the URL in page=4.
        return new JsonArrayRequest("http://anime-feed.example/Comic/Api/feed.php?page=" + requestCount, new MMSubBookResponseListener(), new MMSubBookErrorListener());
    }
    private void getData(){
        // The flag goes up before the request is queued, so scroll events cannot queue the same
        // page twice.
        loading = true;
        bavi.show();
        requestQueue.add(getDataFromServer(requestCount));
    }
    class MMSubBookResponseListener implements Response.Listener<JSONArray> {
        @Override
        public void onResponse(JSONArray response) {
            parseData(response);
            // Counted once it has come, so that a page that failed is asked for again; an empty
            // page ends the list.
            requestCount++;
            // A page of 5 books clears the flag for the next scroll. An empty array keeps it set,
            // and no more pages are fetched.
            loading = response.length() == 0;
            bavi.hide();
        }
    }
    class MMSubBookErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // requestCount is untouched here, so the next scroll at the end retries the page that
            // failed.
            loading = false;
            bavi.hide();
            Toast.makeText(getActivity(), "Anime series \u1019\u103a\u102c\u1038 \u101b\u101a\u1030\u1019\u1030 \u1000\u102f\u1014\u1039\u1006\u1036\u102f\u1038\u1015\u102b\u103b\u1015\u102e", Toast.LENGTH_SHORT).show();
        }
    }
    private void parseData(JSONArray array){
        // One BookApi per array element, in order. A missing key makes getString throw, leaving
        // the rest of that entry unset, yet it is still appended.
        for(int i = 0; i<array.length(); i++) {
            BookApi b = new BookApi();
            try {
                JSONObject json = array.getJSONObject(i);
                b.setBname(json.getString("Bname"));
                b.setBtran(json.getString("Btran"));
                b.setBinfo(json.getString("Binfo"));
                b.setBsub(json.getString("Bsub"));
                b.setBcho(json.getString("Bcho"));
                b.setBRUrll(json.getString("BRUrll"));
            }catch (JSONException e) {
                e.printStackTrace();}
            listbook.add(b);
        }
        // Refreshes the whole list once after the page has been appended.
        adapter.notifyDataSetChanged();
    }
    class MMSubBookScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isLastItemDisplaying(recyclerView) && !loading) {
                // A scroll event at the end queues the next page once the last one has come.
                getData();
            }
        }
    }
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // An empty list never counts as being at the end. With 5 items, true only when position 4
        // is the last completely visible one.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        // Runs whenever the last item is not completely visible, hiding the indicator.
        bavi.hide();
        return false;
    }

}
