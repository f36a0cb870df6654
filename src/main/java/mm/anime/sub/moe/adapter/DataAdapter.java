/*
 * Displays DataApi series records in data_item rows, each with a name, a sublist line, and a cover
 * image that Glide loads from the DUrll value. Only the cover image is clickable. Its listener
 * keeps the bound DataApi object and opens ChannelActivity1 with six of the record's fields as
 * extras. Holders are built once per inflated row and refilled in onBindViewHolder whenever
 * RecyclerView reuses them for another position.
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

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.pixplicity.fontview.FontAppCompatTextView;

import java.util.List;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.activity.ChannelActivity1;
import mm.anime.sub.moe.api.DataApi;

public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    List<DataApi> data;
    private Context context;
    private ImageLoader imageLoader;

    public DataAdapter(List<DataApi> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_item,parent,false);
        return new MViewHolderd(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position runs from 0 to getItemCount() minus one, so this get stays in range as long as
        // the adapter is notified whenever data changes.
        DataApi series = data.get(position);
        ((MViewHolderd)holder).description.setText(series.getDName());
        ((MViewHolderd)holder).description1.setText(series.getDSublist());
        // Glide ties the request to context, and loading into a reused ImageView replaces the
        // request made for that view's earlier row.
        Glide.with(context).load(series.getDUrll()).into(((MViewHolderd)holder).imageView);
        ((MViewHolderd)holder).imageView.setOnClickListener(new OpenChannelActivityListener(series));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the record itself, so the extras come from the object bound to this row, not from
     * data's contents at click time.
     */
    class OpenChannelActivityListener implements View.OnClickListener{

        private final DataApi dataseries;

        OpenChannelActivityListener(DataApi dataseries) {
            this.dataseries = dataseries;
        }


        @Override
        public void onClick(View v) {
            // ChannelActivity1 must read these extras with the same keys, for example "ReUrl" and
            // "Encoderr", or it will not find the values.
            Intent intent = new Intent(context, ChannelActivity1.class);
            intent.putExtra("Name",dataseries.getDName());
            intent.putExtra("Urll",dataseries.getDUrll());
            intent.putExtra("Info",dataseries.getDInfo());
            intent.putExtra("Sublist",dataseries.getDSublist());
            intent.putExtra("Encoderr",dataseries.getDEncoderr());
            intent.putExtra("ReUrl",dataseries.getDReUrl());
            // NEW_TASK allows the launch from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DataAdapter.this.context.startActivity(intent);
        }
    }


    /**
     * The animelayout field is looked up with the others but is not given a listener. Clicks are
     * handled only on imageView.
     */
    public class MViewHolderd extends RecyclerView.ViewHolder{

        public FontAppCompatTextView description;
        private FontAppCompatTextView description1;
        private LinearLayout animelayout;
        public ImageView imageView;
        public MViewHolderd(View itemView){
            super(itemView);
            description = itemView.findViewById(R.id.dtv_name);
            description1 = itemView.findViewById(R.id.dtv_name1);
            animelayout = itemView.findViewById(R.id.danime_layout);
            imageView = itemView.findViewById(R.id.dimg_cover);

        }
    }
}
