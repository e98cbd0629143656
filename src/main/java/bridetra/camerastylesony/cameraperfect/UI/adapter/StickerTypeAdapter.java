/*
 * Shows one preview image per sticker category, with the category names taken from the types array
 * given to the constructor. Each name maps to a fixed preview file under the sticker folder of the
 * assets, and that file is opened and decoded each time its row is bound. A click passes the bound
 * position, which indexes the same types array, to a StickerTypeClickListener.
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
import java.util.HashMap;
import java.util.Map;

public class StickerTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AssetManager assets;
    private Context context;
    private StickerTypeAdapter.StickerTypeClickListener listener;
    /**
     * Maps each category name to the asset path of its preview: emoji uses emoji_00.png, and the
     * others use 1.png in their own folder.
     */
    private Map<String, String> stickerPaths;
    /**
     * Category names in display order; each is looked up in stickerPaths when its row is bound.
     */
    private String[] types;

    public StickerTypeAdapter(Context context, String[] types) {
        this.context = context;
        this.types = types;
        // Shared asset manager used to open each preview.
        this.assets = context.getAssets();
        this.stickerPaths = new HashMap<>();
        this.stickerPaths.put("emoji", "sticker/emoji/emoji_00.png");
        this.stickerPaths.put("eyes", "sticker/eyes/1.png");
        this.stickerPaths.put("hearts", "sticker/hearts/1.png");
        this.stickerPaths.put("noses", "sticker/noses/1.png");
        this.stickerPaths.put("shines", "sticker/shines/1.png");
        this.stickerPaths.put("stars", "sticker/stars/1.png");
        this.stickerPaths.put("tires", "sticker/tires/1.png");
        this.stickerPaths.put("others", "sticker/others/1.png");
    }

    @Override
    public int getItemCount() {
        return this.types.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StickerTypeAdapter.StickerTypeViewHolder) {
            Bitmap bitmap = null;

            try {
                // Example: type "hearts" opens sticker/hearts/1.png. If the file cannot be opened,
                // the error is printed and the row keeps its previous image.
                InputStream stream = this.assets.open(this.stickerPaths.get(this.types[position]));
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null bitmap, from a failed open or from data decodeStream could not read, leaves
            // the image unchanged.
            if (bitmap != null) {
                ((StickerTypeAdapter.StickerTypeViewHolder)holder).imageView.setImageBitmap(bitmap);
            }

            // Only rows bound after setListener has been called get a click handler.
            if (this.listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StickerTypeAdapter.this.listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_sticker_type, parent, false);
        return new StickerTypeAdapter.StickerTypeViewHolder(itemView);
    }

    public void setListener(StickerTypeAdapter.StickerTypeClickListener listener) {
        this.listener = listener;
    }

    class StickerTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        StickerTypeViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView)itemView.findViewById(R.id.iv_sticker_type);
        }
    }

    public interface StickerTypeClickListener {
        void onItemClick(View view, int position);
    }
}
