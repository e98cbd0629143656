/*
 * Shows a strip of filter icons, one per MagicFilterType, and highlights the filter whose name is
 * stored in the default shared preferences. For each row, FilterIcons supplies the filter's
 * display name and icon, and ThemeColors supplies the border colour. A click hands the row's
 * filter value, not its position, to a FilterClickListener that was set before binding.
 */
package bridetra.camerastylesony.cameraperfect.UI.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seu.magicfilter.filter.helper.MagicFilterType;

import bridetra.camerastylesony.cameraperfect.R;
import bridetra.camerastylesony.cameraperfect.PrefKeys;
import bridetra.camerastylesony.cameraperfect.FilterIcons;
import bridetra.camerastylesony.cameraperfect.ThemeColors;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private MagicFilterType[] filters;
    private FilterAdapter.FilterClickListener listener;
    /**
     * Kept from the constructor so each bind reads the current stored filter without looking the
     * preferences up again.
     */
    private SharedPreferences preferences;

    public FilterAdapter(Context context, MagicFilterType[] filters) {
        this.context = context;
        this.filters = filters;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public FilterAdapter.FilterClickListener getListener() {
        return this.listener;
    }

    @Override
    public int getItemCount() {
        return this.filters.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With no stored filter the default "Original" is used, so the row whose display name
        // resolves to exactly that string is highlighted.
        String current = this.preferences.getString(PrefKeys.getFilterKey(), "Original");
        if (holder instanceof FilterAdapter.FilterViewHolder) {
            // The stored filter is compared by its display name
            if (current.equals(this.context.getResources().getString(FilterIcons.getFilterName(this.filters[position])))) {
                ((FilterAdapter.FilterViewHolder)holder).borderLayout.setBackgroundColor(ThemeColors.selectedColor);
            } else {
                ((FilterAdapter.FilterViewHolder)holder).borderLayout.setBackgroundColor(ThemeColors.normalColor);
            }

            ((FilterAdapter.FilterViewHolder)holder).imageView.setImageResource(FilterIcons.getIconResId(this.filters[position]));
            // Set the listener before the adapter binds rows; rows bound earlier have no click
            // handler until they are rebound.
            if (this.listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the filter from the array at click time, using the position
                        // captured when the row was bound.
                        FilterAdapter.this.listener.onFilterSelected(FilterAdapter.this.filters[position]);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_filter, parent, false);
        return new FilterAdapter.FilterViewHolder(itemView);
    }

    public void setListener(FilterAdapter.FilterClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the border frame, whose background colour shows selection, and the icon image for one
     * filter row.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout borderLayout;
        ImageView imageView;

        FilterViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView)itemView.findViewById(R.id.iv_filter);
            this.borderLayout = (FrameLayout)itemView.findViewById(R.id.fl_filter_border);
        }
    }

    public interface FilterClickListener {
        void onFilterSelected(MagicFilterType filter);
    }
}
