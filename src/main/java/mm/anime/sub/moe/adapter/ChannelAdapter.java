/*
 * Renders each ReApi record as a ch_item row titled with its chlit value, and gives the row two
 * tap targets. Tapping the card opens the record's chfblink value through ACTION_VIEW. Tapping the
 * download image starts the download activity with chlit and chfblink as extras. Both listeners
 * keep only the bound position and look the record up in re_api when clicked, so that index must
 * still exist in the list at that time.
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

import com.pixplicity.fontview.FontAppCompatTextView;

import java.util.List;

import mm.anime.sub.moe.R;
import mm.anime.sub.moe.activity.download;
import mm.anime.sub.moe.api.ReApi;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReApi> re_api;
    private Context context;

    public ChannelAdapter(Context context, List<ReApi> re_api) {
        this.context = context;
        this.re_api = re_api;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_item, parent, false);
        return new MViewHolder1(rowItem);
    }

    /**
     * New listener objects replace any set on a recycled holder, so each tap uses this row's
     * current position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((MViewHolder1) holder).vvtext.setText(re_api.get(position).getChlit());
        ((MViewHolder1) holder).animeitem1.setOnClickListener(new OpenChannelFbLinkListener(position));
        ((MViewHolder1) holder).download.setOnClickListener(new OpenDownloadListener(position));
    }

    @Override
    public int getItemCount() {
        return re_api.size();
    }

    /**
     * Reads the ids animetv1, card_view and download from ch_item. The title is cast to
     * FontAppCompatTextView by the generic findViewById.
     */
    public class MViewHolder1 extends RecyclerView.ViewHolder {

        public FontAppCompatTextView vvtext;
        public CardView animeitem1;
        public ImageView download;

        public MViewHolder1(View itemView) {
            super(itemView);
            vvtext = itemView.findViewById(R.id.animetv1);
            animeitem1 = itemView.findViewById(R.id.card_view);
            download = itemView.findViewById(R.id.download);

        }
    }

    /**
     * Unlike OpenDownloadListener, this adds no NEW_TASK flag, so it relies on context being able
     * to start activities directly.
     */
    class OpenChannelFbLinkListener implements View.OnClickListener {

        private final int position;

        OpenChannelFbLinkListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Uri.parse throws NullPointerException on a null chfblink.
            Uri link = Uri.parse(re_api.get(position).getChfblink());
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            ChannelAdapter.this.context.startActivity(intent);
        }
    }

    /**
     * Passes values instead of the record, so the download activity only receives the two strings
     * below.
     */
    class OpenDownloadListener implements View.OnClickListener {

        private final int position;

        OpenDownloadListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, download.class);
            intent.putExtra("chlit", re_api.get(position).getChlit());
            intent.putExtra("chfblink", re_api.get(position).getChfblink());
            // NEW_TASK is needed when context is not an Activity. Without it, startActivity from a
            // non-Activity context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ChannelAdapter.this.context.startActivity(intent);
        }
    }




}
