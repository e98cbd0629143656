/*
 * Shows a row of beauty levels as BeautyLevelView items and marks the one whose string matches the
 * beauty level stored in the default shared preferences. The preference is read again on every
 * bind, so a caller that changes it and rebinds the rows sees the new selection. Clicks go to a
 * BeautyClickListener with the bound position, and that listener must be set before rows are
 * bound.
 */
package bridetra.camerastylesony.cameraperfect.UI.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bridetra.camerastylesony.cameraperfect.R;
import bridetra.camerastylesony.cameraperfect.UI.BeautyLevelView;
import bridetra.camerastylesony.cameraperfect.PrefKeys;

public class BeautyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private BeautyClickListener listener;
    /**
     * Level strings, shown in order. Each must parse as a decimal int, because the bind passes it
     * to Integer.parseInt, which throws NumberFormatException otherwise.
     */
    private String[] levels;

    public BeautyAdapter(String[] levels, Context context) {
        this.levels = levels;
        this.context = context;
    }

    public BeautyAdapter.BeautyClickListener getListener() {
        return this.listener;
    }

    @Override
    public int getItemCount() {
        return this.levels.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With nothing stored, the default "0" makes level "0" the selected one. The match is
        // exact string equality, so a stored "3" selects "3" but not "03".
        String current = PreferenceManager.getDefaultSharedPreferences(this.context).getString(PrefKeys.getBeautyLevelKey(), "0");
        if (holder instanceof BeautyAdapter.BeautyViewHolder) {
            ((BeautyAdapter.BeautyViewHolder)holder).levelView.setBeautyLevel(Integer.parseInt(this.levels[position]));
            if (current.equals(this.levels[position])) {
                ((BeautyAdapter.BeautyViewHolder)holder).levelView.setIsSelect(true);
            } else {
                ((BeautyAdapter.BeautyViewHolder)holder).levelView.setIsSelect(false);
            }

            // Rows bound while no listener is set get no click handler until they are bound again.
            if (this.listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BeautyAdapter.this.listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_beauty, parent, false);
        return new BeautyViewHolder(itemView);
    }

    public void setListener(BeautyClickListener listener) {
        this.listener = listener;
    }

    class BeautyViewHolder extends RecyclerView.ViewHolder {
        BeautyLevelView levelView;

        public BeautyViewHolder(View itemView) {
            super(itemView);
            this.levelView = (BeautyLevelView)itemView.findViewById(R.id.level);
        }
    }

    public interface BeautyClickListener {
        void onItemClick(View view, int position);
    }
}
