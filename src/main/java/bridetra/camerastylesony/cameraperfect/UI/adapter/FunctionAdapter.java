/*
 * Shows a row of camera function buttons, each an item key such as a flash, grid, timer or burst
 * setting that maps to a drawable. Callers change the rotation angle with setIconRotation and the
 * highlighted row with setSelectedPosition, then call refresh so every row rebinds. Each bind
 * animates the icon toward the stored angle and shows the indicator only for the selected row.
 * Clicks report the bound position to a FunctionClickListener.
 */
package bridetra.camerastylesony.cameraperfect.UI.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import bridetra.camerastylesony.cameraperfect.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Maps each item key to its drawable; a key missing here leaves the row's icon untouched.
     */
    private Map<String, Integer> icons = new HashMap<>();
    private List<String> items;
    private FunctionAdapter.FunctionClickListener listener;
    /**
     * Target icon angle in degrees, applied on the next bind.
     */
    private float rotation;
    /**
     * -1 matches no position, so no indicator shows until a row is selected.
     */
    private int selectedPosition = -1;

    public FunctionAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.icons.put("beauty", R.drawable.beauty);
        this.icons.put("beauty_selected", R.drawable.beauty_slt);
        this.icons.put("flash_off", R.drawable.flash_off);
        this.icons.put("flash_auto", R.drawable.flash_auto);
        this.icons.put("flash_on", R.drawable.flash_on);
        this.icons.put("none", R.drawable.grid_none);
        this.icons.put("2x2", R.drawable.grid_2x2);
        this.icons.put("3x3", R.drawable.grid_3x3);
        this.icons.put("preference_ratio_fs", R.drawable.ratio_none);
        this.icons.put("preference_ratio_1x1", R.drawable.ratio_1x1);
        this.icons.put("preference_ratio_4x3", R.drawable.ratio_3x4);
        this.icons.put("std", R.drawable.hdr_off);
        this.icons.put("dro", R.drawable.hdr_dro);
        this.icons.put("hdr", R.drawable.hdr_on);
        this.icons.put("expo_bracketing", R.drawable.hdr_expo);
        this.icons.put("0s", R.drawable.timer_0s);
        this.icons.put("3s", R.drawable.timer_3s);
        this.icons.put("5s", R.drawable.timer_5s);
        this.icons.put("10s", R.drawable.timer_10s);
        this.icons.put("15s", R.drawable.timer_15s);
        this.icons.put("touch_single", R.drawable.touch_on);
        this.icons.put("touch_none", R.drawable.touch_off);
        this.icons.put("1x", R.drawable.burst_off);
        this.icons.put("2x", R.drawable.burst_2x);
        this.icons.put("3x", R.drawable.burst_3x);
        this.icons.put("4x", R.drawable.burst_4x);
        this.icons.put("5x", R.drawable.burst_5x);
        this.icons.put("10x", R.drawable.burst_10x);
        this.icons.put("scene", R.drawable.scene);
        this.icons.put("iso", R.drawable.iso);
        this.icons.put("white_balance", R.drawable.white_balance);
        this.icons.put("scene_selected", R.drawable.scene_slt);
        this.icons.put("iso_selected", R.drawable.iso_slt);
        this.icons.put("white_balance_selected", R.drawable.white_balance_slt);
    }

    private void animateRotation(View view) {
        // Turn the shorter way round
        float diff = this.rotation - view.getRotation();
        // Example: with 270 stored and the view at 0, the difference is 270, which wraps to -90,
        // so the icon turns 90 degrees back and ends at -90. A later bind with 270 gives 360,
        // which wraps to 0, so the icon stays put. Differences of exactly 180 or 181 are not
        // wrapped.
        if (diff > 181.0F) {
            diff -= 360.0F;
        } else if (diff < -181.0F) {
            diff += 360.0F;
        }

        // rotationBy adds to the current angle rather than setting it, so the view's angle can
        // drift outside 0..360 while still pointing in the stored direction.
        view.animate().rotationBy(diff).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FunctionAdapter.FunctionViewHolder) {
            // The string at this position is the lookup key; an unknown key skips both the image
            // and the rotation.
            Integer icon = this.icons.get(this.items.get(position));
            if (icon != null) {
                ((FunctionAdapter.FunctionViewHolder)holder).icon.setImageResource(icon);
                this.animateRotation(((FunctionAdapter.FunctionViewHolder)holder).icon);
            }

            // INVISIBLE rather than GONE keeps the indicator's space in the layout, so selected
            // and unselected rows keep the same size.
            if (this.selectedPosition == position) {
                ((FunctionAdapter.FunctionViewHolder)holder).selectIndicator.setVisibility(View.VISIBLE);
            } else {
                ((FunctionAdapter.FunctionViewHolder)holder).selectIndicator.setVisibility(View.INVISIBLE);
            }

            // Only rows bound after the listener is set get a click handler.
            if (this.listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FunctionAdapter.this.listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_function, parent, false);
        return new FunctionAdapter.FunctionViewHolder(itemView);
    }

    public void setOnItemClickListener(FunctionAdapter.FunctionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the angle only; rows turn when they are next bound, for example after refresh.
     */
    public void setIconRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Rebinds every row, which reapplies the icons, the selection indicator and the rotation
     * animation.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Stores the index only; call refresh afterwards to move the indicator. A value outside the
     * item range shows no indicator.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private class FunctionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView selectIndicator;

        FunctionViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView)itemView.findViewById(R.id.iv_function);
            this.selectIndicator = (ImageView)itemView.findViewById(R.id.iv_select);
        }
    }

    public interface FunctionClickListener {
        void onItemClick(View view, int position);
    }
}
