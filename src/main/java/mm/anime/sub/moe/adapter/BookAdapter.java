/*
 * Binds a list of BookApi records into RecyclerView rows inflated from b_item, with three text
 * fields and a Glide-loaded image in each row. onCreateViewHolder builds an MViewHolder1 that
 * looks up the row's views once. onBindViewHolder then fills that holder for a position and
 * attaches an OpenBookListener carrying the row's BookApi. Tapping the row layout starts the
 * bookview activity with six of the record's fields as extras. The constructor keeps the caller's
 * list reference, so the item count and contents follow whatever that list holds when rows are
 * bound.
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
import mm.anime.sub.moe.activity.bookview;
import mm.anime.sub.moe.api.BookApi;

public class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<BookApi> mmsubbook;
    private Context context;
    private ImageLoader imageLoader;

    public BookAdapter(List<BookApi> mmsubbook, Context context) {
        this.mmsubbook = mmsubbook;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.b_item, parent, false);
        return new MViewHolder1(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The casts to MViewHolder1 below always succeed, because onCreateViewHolder returns that
        // type for every viewType.
        BookApi book = mmsubbook.get(position);
        ((MViewHolder1) holder).description.setText(book.getBname());
        ((MViewHolder1) holder).description1.setText(book.getBtran());
        ((MViewHolder1) holder).description2.setText(book.getBsub());
        // The image is loaded from the record's binfo value, which is the same value later passed
        // as the "binfo" extra.
        Glide.with(context).load(book.getBinfo()).into(((MViewHolder1) holder).imageView);
        ((MViewHolder1) holder).animelayout.setOnClickListener(new OpenBookListener(book));
    }

    @Override
    public int getItemCount() {
        return mmsubbook.size();
    }

    /**
     * Keeps the BookApi object bound to the row instead of an index, so a click sends the fields
     * of the record that was displayed.
     */
    class OpenBookListener implements View.OnClickListener {

        private final BookApi book;

        OpenBookListener(BookApi book) {
            this.book = book;
        }

        @Override
        public void onClick(View v) {
            // The extra keys here, including the mixed-case "BRUrll", are the names bookview must
            // use to read the values back, so a key renamed on only one side is lost.
            Intent intent = new Intent(context, bookview.class);
            intent.putExtra("binfo", book.getBinfo());
            intent.putExtra("bcho", book.getBcho());
            intent.putExtra("bname", book.getBname());
            intent.putExtra("bsub", book.getBsub());
            intent.putExtra("btran", book.getBtran());
            intent.putExtra("BRUrll", book.getBRUrll());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such
            // as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BookAdapter.this.context.startActivity(intent);
        }
    }

    /**
     * Each field is looked up once per inflated row and reused when RecyclerView recycles the
     * holder. The private fields stay reachable from the adapter because this is an inner class.
     */
    public class MViewHolder1 extends RecyclerView.ViewHolder {
        public FontAppCompatTextView description;
        private FontAppCompatTextView description1, description2;
        private LinearLayout animelayout;
        public ImageView imageView;

        public MViewHolder1(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.btext1);
            description1 = itemView.findViewById(R.id.btext2);
            description2 = itemView.findViewById(R.id.btext3);
            animelayout = itemView.findViewById(R.id.anime_layout1);
            imageView = itemView.findViewById(R.id.bimage);

        }
    }
}
