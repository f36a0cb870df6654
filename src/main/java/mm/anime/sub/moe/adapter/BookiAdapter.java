/*
 * Shows each Breapi record as a bookv row with its cname text. Tapping the row's download image
 * opens the record's clink value through an ACTION_VIEW intent. The listener keeps only the bound
 * position, so the link is read from bre_api when the click happens, not when the row is bound.
 */
package mm.anime.sub.moe.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.api.Breapi;

public class BookiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Breapi> bre_api;
    private Context context;

    public BookiAdapter(Context context, List<Breapi> bre_api) {
        this.context = context;
        this.bre_api = bre_api;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This adapter has a single view type, so every row uses the bookv layout and an
        // MViewHolderBi.
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookv, parent, false);
        return new MViewHolderBi(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((MViewHolderBi) holder).vvtext.setText(bre_api.get(position).getCname());
        ((MViewHolderBi) holder).download.setOnClickListener(new OpenBreLinkListener(position));
    }

    @Override
    public int getItemCount() {
        return bre_api.size();
    }

    public class MViewHolderBi extends RecyclerView.ViewHolder {

        public TextView vvtext;
        public CardView animeitem1;
        public ImageView download;

        public MViewHolderBi(View itemView) {
            super(itemView);
            vvtext = itemView.findViewById(R.id.bvanimetv1);
            animeitem1 = itemView.findViewById(R.id.bvcard_view);
            download = itemView.findViewById(R.id.bvdownload);
        }
    }

    /**
     * The stored index must still be valid in bre_api at click time, because onClick looks the
     * record up again instead of keeping it.
     */
    class OpenBreLinkListener implements View.OnClickListener {

        private final int position;

        OpenBreLinkListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Uri.parse throws NullPointerException if getClink returns null. Otherwise the system
            // picks an app that handles the URI.
            Uri link = Uri.parse(bre_api.get(position).getClink());
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            // No NEW_TASK flag is added, so context must be able to start activities without one,
            // such as an Activity. If no app handles the link, startActivity throws
            // ActivityNotFoundException.
            BookiAdapter.this.context.startActivity(intent);
        }
    }

}
