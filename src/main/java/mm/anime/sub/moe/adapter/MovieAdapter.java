/*
 * Shows a list of MovieApi entries in a RecyclerView using movie_item rows, and opens movieview
 * when a row is tapped. onCreateViewHolder inflates a row into an MViewHolderM, and
 * onBindViewHolder sets the Vdname text, loads the Vdurl image with Glide and attaches a listener
 * holding that entry. The tap target is the row's layout, not just its image.
 */
package mm.anime.sub.moe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.pixplicity.fontview.FontAppCompatTextView;

import java.util.List;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.activity.movieview;
import mm.anime.sub.moe.api.MovieApi;

public class MovieAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

    List<MovieApi> mmsubmovie;
    private Context context;
    private ImageLoader imageLoader;

    public MovieAdapter(List<MovieApi> mmsubmovie, Context context) {
        this.mmsubmovie = mmsubmovie;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false);
        return new MViewHolderM(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder is an MViewHolderM because onCreateViewHolder always creates that type
        // regardless of viewType.
        MovieApi mm = mmsubmovie.get(position);

        ((MViewHolderM)holder).description.setText(mm.getVdname());

        // The load targets the recycled ImageView, so it replaces any image request still pending
        // from the row's earlier binding.
        Glide.with(context).load(mm.getVdurl()).into(((MViewHolderM)holder).imageView);

        ((MViewHolderM)holder).animelayout.setOnClickListener(new MovieClickListener(mm));
    }

    @Override
    public int getItemCount() {
        return mmsubmovie.size();
    }

    /**
     * Caches the name text, row layout and cover image found in movie_item; the ids carry an m
     * prefix distinct from anime_item's.
     */
    public class MViewHolderM extends RecyclerView.ViewHolder{
        public FontAppCompatTextView description;
        private LinearLayout animelayout;
        public ImageView imageView;
        public MViewHolderM(View view){
            super(view);
            description = view.findViewById(R.id.mtv_name);
            animelayout = view.findViewById(R.id.manime_layout);
            imageView = view.findViewById(R.id.mimg_cover);

        }
    }

    /**
     * Built anew on each bind, so it always refers to the movie currently shown in that row.
     */
    class MovieClickListener implements View.OnClickListener{

        private final MovieApi movie;

        MovieClickListener(MovieApi movie) {
            this.movie = movie;
        }

        @Override
        public void onClick(View v) {
            // All five movie fields travel as extras under keys equal to their field names. The
            // NEW_TASK flag lets startActivity work from a non-Activity context.
            Intent intent = new Intent(context, movieview.class);

            intent.putExtra("Vdname",movie.getVdname());
            intent.putExtra("Vdurl",movie.getVdurl());
            intent.putExtra("Vdinfo",movie.getVdinfo());
            intent.putExtra("Vdencoder",movie.getVdencoder());
            intent.putExtra("Vdlink",movie.getVdlink());


            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }






}
