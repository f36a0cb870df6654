/*
 * Shows a list of AnimeApi1 entries in a RecyclerView, one anime_item row per entry, and opens
 * ChannelActivity when a row's cover image is tapped. onCreateViewHolder inflates a row and caches
 * its views in an MViewHolder. onBindViewHolder fills the name and Sublist text, loads the Urll
 * image with Glide and attaches a listener that carries that entry. The constructor keeps the
 * caller's list by reference, so later changes to it appear only after the adapter is notified.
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
import mm.anime.sub.moe.activity.ChannelActivity;
import mm.anime.sub.moe.api.AnimeApi1;

public class MMSubSeriesAdapter extends  RecyclerView.Adapter <RecyclerView.ViewHolder> {

    List<AnimeApi1> mmsubseries;
    private Context context;
    private ImageLoader imageLoader;

    public MMSubSeriesAdapter(List<AnimeApi1> mmsubseries, Context context) {
        this.mmsubseries = mmsubseries;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // while leaving the RecyclerView to attach it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_item, parent, false);
        return new MViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast below holds for every holder because onCreateViewHolder ignores viewType and
        // always builds an MViewHolder; position stays within 0 to getItemCount() minus one.
        AnimeApi1 mm = mmsubseries.get(position);

        ((MViewHolder)holder).description.setText(mm.getName());
        ((MViewHolder)holder).description1.setText(mm.getSublist());

       // The image is loaded asynchronously into the recycled ImageView, and a new request on the
       // same view replaces the one from its previous binding.
       Glide.with(context).load(mm.getUrll()).into(((MViewHolder)holder).imageView);

        ((MViewHolder) holder).imageView.setOnClickListener(new AnimeClickListener(mm));
    }

    @Override
    public int getItemCount() {
        return mmsubseries.size();
    }

    /**
     * Holds the four views found once per inflated row so binding does not search the layout
     * again; animelayout is looked up but never read.
     */
    public class MViewHolder extends RecyclerView.ViewHolder{
        public FontAppCompatTextView description;
        private FontAppCompatTextView description1;
        private LinearLayout animelayout;
        public ImageView imageView;
        public MViewHolder(View view){
            super(view);
            description = view.findViewById(R.id.tv_name);
            description1 = view.findViewById(R.id.tv_name1);
            animelayout = view.findViewById(R.id.anime_layout);
            imageView = view.findViewById(R.id.img_cover);

        }
    }

    class AnimeClickListener implements View.OnClickListener{

        private final AnimeApi1 anime;

        AnimeClickListener(AnimeApi1 anime) {
            this.anime = anime;
        }

        @Override
        public void onClick(View v) {
            // Every field of the tapped entry is copied into extras under these literal keys,
            // which the receiving activity must read with the same spelling.
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("Name",anime.getName());
            intent.putExtra("Urll",anime.getUrll());
            intent.putExtra("Info",anime.getInfo());
            intent.putExtra("Sublist",anime.getSublist());
            intent.putExtra("Encoderr",anime.getEncoderr());
            intent.putExtra("ReUrl",anime.getReUrl());


            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }

}
