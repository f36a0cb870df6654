/*
 * Lists EngAnimeApi series in anime_item rows, each showing a name, a sublist line, and a cover
 * image that Glide fetches from the EUrll value. Tapping the cover starts EngActivity with six of
 * the record's fields as E-prefixed extras, taken from the record captured when the row was bound.
 * It follows the same create, bind and listener pattern as DataAdapter, with its own layout, ids
 * and plain TextView fields.
 */
package mm.anime.sub.moe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.List;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.activity.EngActivity;
import mm.anime.sub.moe.api.EngAnimeApi;

public class EngSubSeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<EngAnimeApi> engsubseries;
    private Context context;
    private ImageLoader imageLoader;

    public EngSubSeriesAdapter(List<EngAnimeApi> engsubseries, Context context) {
        this.engsubseries = engsubseries;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_item, parent, false);
        return new EMViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The list is read at bind time only. A change to engsubseries shows up on screen once the
        // adapter is notified and rebinds the row.
        EngAnimeApi series = engsubseries.get(position);
        ((EMViewHolder) holder).description.setText(series.getEName());
        ((EMViewHolder) holder).description1.setText(series.getESublist());
        Glide.with(context).load(series.getEUrll()).into(((EMViewHolder) holder).imageView);
        ((EMViewHolder) holder).imageView.setOnClickListener(new OpenEngActivityListener(series));
    }

    @Override
    public int getItemCount() {
        return engsubseries.size();
    }

    /**
     * Keeps the EngAnimeApi object rather than a position, so the extras always match the series
     * shown in the tapped row.
     */
    class OpenEngActivityListener implements View.OnClickListener {

        private final EngAnimeApi series;

        OpenEngActivityListener(EngAnimeApi series) {
            this.series = series;
        }

        @Override
        public void onClick(View v) {
            // EngActivity has to use these exact E-prefixed keys to read the values. A key changed
            // here alone leaves that extra unread.
            Intent intent = new Intent(context, EngActivity.class);
            intent.putExtra("EName", series.getEName());
            intent.putExtra("EUrll", series.getEUrll());
            intent.putExtra("EInfo", series.getEInfo());
            intent.putExtra("ESublist", series.getESublist());
            intent.putExtra("EEncoderr", series.getEEncoderr());
            intent.putExtra("EReUrl", series.getEReUrl());
            // NEW_TASK lets startActivity succeed when context is an application context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EngSubSeriesAdapter.this.context.startActivity(intent);
        }
    }


    /**
     * Views are found once per inflated anime_item row by the ids tv_name, tv_name1, anime_layout
     * and img_cover, and the holder is reused across positions.
     */
    public class EMViewHolder extends RecyclerView.ViewHolder {

        public TextView description;
        private TextView description1;
        private LinearLayout animelayout;
        public ImageView imageView;

        public EMViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.tv_name);
            description1 = itemView.findViewById(R.id.tv_name1);
            animelayout = itemView.findViewById(R.id.anime_layout);
            imageView = itemView.findViewById(R.id.img_cover);

        }
    }
}
