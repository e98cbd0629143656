/*
 * Shows a row of ISO choices as icons and highlights the one equal to the ISO value stored in the
 * default shared preferences by swapping in its selected drawable. Items are ISO strings, either
 * bare numbers or numbers with an ISO prefix, plus auto and ISO_HJR. Each is looked up in two
 * parallel maps, one for normal icons and one for selected icons. setRotation stores an angle that
 * each bind animates the icon toward, and clicks report the bound position to an IsoClickListener.
 */
package bridetra.camerastylesony.cameraperfect.UI.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import bridetra.camerastylesony.cameraperfect.R;
import bridetra.camerastylesony.cameraperfect.PrefKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IsoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Normal icons. "100" and "ISO100" map to the same drawable, so both spellings of an ISO value
     * look alike.
     */
    private Map<String, Integer> isoIcons = new HashMap<>();
    private List<String> items;
    private IsoAdapter.IsoClickListener listener;
    private SharedPreferences preferences;
    private float rotation;
    /**
     * Must hold every key of isoIcons: when a known ISO is current, the bind unboxes its entry
     * here, and a missing key would throw NullPointerException.
     */
    private Map<String, Integer> selectedIsoIcons = new HashMap<>();

    public IsoAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.isoIcons.put("auto", R.drawable.iso_auto);
        this.isoIcons.put("ISO_HJR", R.drawable.iso_hjr);
        this.isoIcons.put("100", R.drawable.iso_100);
        this.isoIcons.put("200", R.drawable.iso_200);
        this.isoIcons.put("400", R.drawable.iso_400);
        this.isoIcons.put("800", R.drawable.iso_800);
        this.isoIcons.put("1600", R.drawable.iso_1600);
        this.isoIcons.put("3200", R.drawable.iso_3200);
        this.isoIcons.put("ISO100", R.drawable.iso_100);
        this.isoIcons.put("ISO200", R.drawable.iso_200);
        this.isoIcons.put("ISO400", R.drawable.iso_400);
        this.isoIcons.put("ISO800", R.drawable.iso_800);
        this.isoIcons.put("ISO1600", R.drawable.iso_1600);
        this.isoIcons.put("ISO3200", R.drawable.iso_3200);
        this.selectedIsoIcons.put("auto", R.drawable.iso_auto_slt);
        this.selectedIsoIcons.put("ISO_HJR", R.drawable.iso_hjr_slt);
        this.selectedIsoIcons.put("100", R.drawable.iso_100_slt);
        this.selectedIsoIcons.put("200", R.drawable.iso_200_slt);
        this.selectedIsoIcons.put("400", R.drawable.iso_400_slt);
        this.selectedIsoIcons.put("800", R.drawable.iso_800_slt);
        this.selectedIsoIcons.put("1600", R.drawable.iso_1600_slt);
        this.selectedIsoIcons.put("3200", R.drawable.iso_3200_slt);
        this.selectedIsoIcons.put("ISO100", R.drawable.iso_100_slt);
        this.selectedIsoIcons.put("ISO200", R.drawable.iso_200_slt);
        this.selectedIsoIcons.put("ISO400", R.drawable.iso_400_slt);
        this.selectedIsoIcons.put("ISO800", R.drawable.iso_800_slt);
        this.selectedIsoIcons.put("ISO1600", R.drawable.iso_1600_slt);
        this.selectedIsoIcons.put("ISO3200", R.drawable.iso_3200_slt);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void animateRotation(View view) {
        // Turn the shorter way round
        float diff = this.rotation - view.getRotation();
        // Example: with 90 stored and the icon at -180, the difference is 270, which wraps to -90,
        // so the icon turns 90 degrees back to -270, facing the same way as 90.
        if (diff > 181.0F) {
            diff -= 360.0F;
        } else if (diff < -181.0F) {
            diff += 360.0F;
        }

        view.animate().rotationBy(diff).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public IsoAdapter.IsoClickListener getListener() {
        return this.listener;
    }

    /**
     * Returns the map itself, so a caller can check which ISO strings have icons; changes to it
     * affect later binds.
     */
    public Map<String, Integer> getIsoIcons() {
        return this.isoIcons;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Read on every bind with the default "auto", so with nothing stored the auto row is
        // highlighted.
        String currentIso = this.preferences.getString(PrefKeys.getISOPreferenceKey(), "auto");
        if (holder instanceof IsoAdapter.IsoViewHolder) {
            String iso = this.items.get(position);
            // An unknown ISO string shows no icon and is not turned, yet it still gets a click
            // handler.
            if (this.isoIcons.get(iso) == null) {
                ((IsoAdapter.IsoViewHolder)holder).icon.setImageDrawable(null);
            } else {
                // Matching is exact: a stored "ISO100" highlights only the "ISO100" item, not
                // "100".
                if (currentIso.equals(iso)) {
                    ((IsoAdapter.IsoViewHolder)holder).icon.setImageResource(this.selectedIsoIcons.get(iso));
                } else {
                    ((IsoAdapter.IsoViewHolder)holder).icon.setImageResource(this.isoIcons.get(iso));
                }

                // Runs only for known ISO strings and after the image is set, so the new icon
                // animates to the stored angle.
                this.animateRotation(((IsoAdapter.IsoViewHolder)holder).icon);
            }

            // Rows bound before setListener is called get no click handler until they are rebound.
            if (this.listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IsoAdapter.this.listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_iso, parent, false);
        return new IsoAdapter.IsoViewHolder(itemView);
    }

    public void setListener(IsoAdapter.IsoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the angle only; it takes effect on rows bound afterwards, for example after
     * notifyDataSetChanged.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    private class IsoViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        IsoViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView)itemView.findViewById(R.id.iv_iso);
        }
    }

    public interface IsoClickListener {
        void onItemClick(View view, int position);
    }
}
