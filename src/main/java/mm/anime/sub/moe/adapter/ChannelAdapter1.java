/*
 * Shows each ReApi record in a ch_item row with its chlit title. Both the card and the download
 * image open the record's chfblink value through ACTION_VIEW. The two listener classes have
 * identical bodies: each keeps the bound position and reads re_api at click time. It inflates the
 * same layout and ids as ChannelAdapter, but types the title as a plain TextView and never starts
 * another activity of this app.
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
import mm.anime.sub.moe.api.ReApi;

public class ChannelAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReApi> re_api;
    private Context context;

    public ChannelAdapter1(Context context, List<ReApi> re_api) {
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
     * Both tap targets get a listener that opens the same chfblink link, so a tap on the card or
     * on the icon has the same effect.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((MViewHolder1) holder).vvtext.setText(re_api.get(position).getChlit());
        ((MViewHolder1) holder).animeitem1.setOnClickListener(new OpenChannelFbLinkListener(position));
        ((MViewHolder1) holder).download.setOnClickListener(new OpenChannelFbLinkListener2(position));
    }

    @Override
    public int getItemCount() {
        return re_api.size();
    }

    public class MViewHolder1 extends RecyclerView.ViewHolder {

        /**
         * Typed as TextView, so the lookup works for any TextView subclass the ch_item layout uses
         * for animetv1.
         */
        public TextView vvtext;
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
     * The position is fixed at bind time, so re_api must still have a record at that index when
     * the card is tapped.
     */
    class OpenChannelFbLinkListener implements View.OnClickListener {

        private final int position;

        OpenChannelFbLinkListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Uri.parse throws NullPointerException on a null chfblink. With no app to handle the
            // URI, startActivity throws ActivityNotFoundException.
            Uri link = Uri.parse(re_api.get(position).getChfblink());
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            ChannelAdapter1.this.context.startActivity(intent);
        }
    }

    /**
     * Behaves the same as OpenChannelFbLinkListener, but is attached to the download icon instead
     * of the card.
     */
    class OpenChannelFbLinkListener2 implements View.OnClickListener {

        private final int position;

        OpenChannelFbLinkListener2(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Uri link = Uri.parse(re_api.get(position).getChfblink());
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            ChannelAdapter1.this.context.startActivity(intent);
        }
    }


}
