/*
 * Shows a list of sticker images. Each item is a path into the app's assets, which is opened and
 * decoded into a Bitmap whenever its row is bound. Nothing is cached, so each rebind reads and
 * decodes the asset again on the calling thread. Clicks report the bound position to a
 * StickerClickListener.
 */
package bridetra.camerastylesony.cameraperfect.UI.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bridetra.camerastylesony.cameraperfect.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AssetManager assets;
    private Context context;
    /**
     * Asset paths relative to the assets root, one per sticker.
     */
    private List<String> items;
    private StickerAdapter.StickerClickListener listener;

    public StickerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        // Taken once from the context and used by each bind to open asset streams.
        this.assets = context.getAssets();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StickerAdapter.StickerViewHolder) {
            Bitmap bitmap = null;

            // If the asset cannot be opened, the stack trace is printed and the row keeps whatever
            // image it had.
            try {
                InputStream stream = this.assets.open(this.items.get(position));
                // decodeStream returns null for data it cannot decode, which also leaves the image
                // as it was.
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                ((StickerAdapter.StickerViewHolder)holder).imageView.setImageBitmap(bitmap);
            }

            // Set the listener before rows are bound; earlier rows get no click handler until they
            // are rebound.
            if (this.listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StickerAdapter.this.listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_sticker, parent, false);
        return new StickerAdapter.StickerViewHolder(itemView);
    }

    public void setListener(StickerAdapter.StickerClickListener listener) {
        this.listener = listener;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        StickerViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView)itemView.findViewById(R.id.iv_sticker);
        }
    }

    public interface StickerClickListener {
        void onItemClick(View view, int position);
    }
}
