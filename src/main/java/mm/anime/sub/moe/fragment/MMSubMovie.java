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
import mm.anime.sub.moe.adapter.MovieAdapter;
import mm.anime.sub.moe.api.MovieApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged three-column grid of movies; the next page loads when scrolling brings the last item fully
 * into view.
 */
public class MMSubMovie extends Fragment {
    private AVLoadingIndicatorView avi;
    private List<MovieApi> listmovie;
    private RequestQueue requestQueue;
    /**
     * Page to request next, starting at 1 and rising with each page received.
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
        View rootView = inflater.inflate(R.layout.mm_sub_movie, container, false);
        avi = rootView.findViewById(R.id.mavi);
        // Shown from the start, as while any page loads; a response, an error or the scroll
        // check hides it.
        avi.show();

        recyclerView = rootView.findViewById(R.id.mrecyclerView);

        recyclerView.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(getActivity(),3);

        recyclerView.setLayoutManager(gridLayoutManager);

        listmovie = new ArrayList<>();
        requestCount = 1;

        requestQueue = Volley.newRequestQueue(getActivity());

        // Sent before the adapter is created. Volley delivers the result on the main thread after
        // this method returns, so parseData always finds the adapter set.
        getData();

        adapter = new MovieAdapter(listmovie,getActivity());

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new MMSubMovieScrollListener());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new queue for the next view.
        requestQueue.stop();
    }
    private JsonArrayRequest getDataFromServer(int requestCount){

        return new JsonArrayRequest("http://anime-feed.example/Movie/feed.php?page=" + requestCount, new MMSubMovieResponseListener(), new MMSubMovieErrorListener());

    }
    private void getData(){
        loading = true;
        avi.show();
        requestQueue.add(getDataFromServer(requestCount));
    }
    class MMSubMovieResponseListener implements Response.Listener<JSONArray> {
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

    class MMSubMovieErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            loading = false;
            avi.hide();

            Toast.makeText(getActivity(), "Anime series \u1019\u103a\u102c\u1038 \u101b\u101a\u1030\u1019\u1030 \u1000\u102f\u1014\u1039\u1006\u1036\u102f\u1038\u1015\u102b\u103b\u1015\u102e", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Appends each element in order and notifies once; an empty array adds nothing but still
     * notifies.
     */
    private void parseData(JSONArray array){
        for(int i = 0; i<array.length(); i++) {
            MovieApi m = new MovieApi();
            try {
                JSONObject json = array.getJSONObject(i);
                m.setVdurl(json.getString("Vdurl"));
                m.setVdname(json.getString("Vdname"));
                m.setVdinfo(json.getString("Vdinfo"));
                m.setVdencoder(json.getString("Vdencoder"));
                m.setVdlink(json.getString("Vdlink"));


            }catch (JSONException e) {
                e.printStackTrace();}
            // Kept even if a key is missing, with the fields read before the exception filled and
            // the rest left unset.
            listmovie.add(m);
        }
        adapter.notifyDataSetChanged();
    }
    class MMSubMovieScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scroll events repeat while the end stays visible; each queues the next page only
            // once the last one has come.
            if (isLastItemDisplaying(recyclerView) && !loading) {
                getData();
            }
        }
    }

    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            // Works on the grid because GridLayoutManager extends LinearLayoutManager.
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // Example: 15 movies means position 14 must be completely on screen.
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        // Also reached for an empty list.
        avi.hide();
        return false;
    }

}
