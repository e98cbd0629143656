/*
 * Shows white-balance values as icons in a RecyclerView, highlighting the value stored in the
 * default shared preferences under the white-balance key, or "auto" when nothing is stored. The
 * constructor builds two name-to-drawable maps from parallel arrays. Each bind reads the stored
 * value again, picks the map to use, and turns the icon toward the angle last given to
 * setRotation. Taps go to the listener with the row's position.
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

/**
 * White-balance picker that highlights the stored value and turns each icon to follow the device
 * rotation (the scene picker's twin).
 */
public class WhiteBalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parallel to ICONS and SELECTED_ICONS: index i of each belongs to the same value. The
     * constructor loops over VALUES.length, so a shorter icon array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] VALUES = {"auto", "incandescent", "fluorescent", "warm-fluorescent", "daylight", "cloudy-daylight", "twilight", "shade"};
    private static final int[] ICONS = {R.drawable.wb_auto, R.drawable.wb_incandescent, R.drawable.wb_fluorescent, R.drawable.wb_warm_fluorescent,
            R.drawable.wb_daylight, R.drawable.wb_cloudy_daylight, R.drawable.wb_twilight, R.drawable.wb_shade};
    private static final int[] SELECTED_ICONS = {R.drawable.wb_auto_slt, R.drawable.wb_incandescent_slt, R.drawable.wb_fluorescent_slt, R.drawable.wb_warm_fluorescent_slt,
            R.drawable.wb_daylight_slt, R.drawable.wb_cloudy_daylight_slt, R.drawable.wb_twilight_slt, R.drawable.wb_shade_slt};
    private Context context;
    private List<String> items;
    private WhiteBalanceAdapter.WhiteBalanceClickListener listener;
    private SharedPreferences preferences;
    /**
     * Angle in degrees for every icon, 0 until setRotation is called.
     */
    private float rotation;
    /**
     * A row value missing from these maps binds with no icon.
     */
    private Map<String, Integer> whiteBalanceIcons = new HashMap();
    private Map<String, Integer> selectedWhiteBalanceIcons = new HashMap();

    public WhiteBalanceAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        for (int i = 0; i < VALUES.length; i++) {
            this.whiteBalanceIcons.put(VALUES[i], ICONS[i]);
            this.selectedWhiteBalanceIcons.put(VALUES[i], SELECTED_ICONS[i]);
        }
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Turns the view toward the stored rotation the shorter way, in 100 ms.
     */
    private void animateRotation(View view) {
        // Wraps the difference so the turn takes the short way. From 350 to a target of 10, diff
        // is -340; that is below -181, so adding 360 gives 20 and the icon turns 20 degrees
        // forward.
        float diff = this.rotation - view.getRotation();
        if (diff > 181.0F) {
            diff -= 360.0F;
        } else if (diff < -181.0F) {
            diff += 360.0F;
        }

        // rotationBy is relative to the view's current angle, so the difference is passed and not
        // the target.
        view.animate().rotationBy(diff).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Integer> getWhiteBalanceIcons() {
        return this.whiteBalanceIcons;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A missing preference counts as "auto".
        String current = this.preferences.getString(PrefKeys.getWhiteBalancePreferenceKey(), "auto");
        String value = this.items.get(position);
        // An unknown value shows no icon, and like every row gets a click handler for its own
        // position.
        if (holder instanceof WhiteBalanceAdapter.WhiteBalanceViewHolder) {
            // Exact string match, so only the same spelling is highlighted.
            Map<String, Integer> icons = value.equals(current) ? this.selectedWhiteBalanceIcons : this.whiteBalanceIcons;
            if (icons.get(value) == null) {
                ((WhiteBalanceAdapter.WhiteBalanceViewHolder)holder).icon.setImageDrawable(null);
            } else {
                ((WhiteBalanceAdapter.WhiteBalanceViewHolder)holder).icon.setImageResource(icons.get(value).intValue());
            }
            this.animateRotation(((WhiteBalanceAdapter.WhiteBalanceViewHolder)holder).icon);
            if (this.listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index captured at bind time.
                        WhiteBalanceAdapter.this.listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_white_balance, parent, false);
        return new WhiteBalanceAdapter.WhiteBalanceViewHolder(itemView);
    }

    public void setListener(WhiteBalanceAdapter.WhiteBalanceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the angle. Icons turn when their rows are next bound, since animateRotation runs
     * only from onBindViewHolder.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    private class WhiteBalanceViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        WhiteBalanceViewHolder(View itemView) {
            super(itemView);
            // item_white_balance must contain an ImageView with this id.
            this.icon = (ImageView)itemView.findViewById(R.id.iv_white_balance);
        }
    }

    /**
     * view is the whole tapped row.
     */
    public interface WhiteBalanceClickListener {
        void onItemClick(View view, int position);
    }
}
