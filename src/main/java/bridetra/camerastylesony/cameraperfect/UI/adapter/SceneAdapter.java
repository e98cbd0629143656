/*
 * Shows a row of scene modes as icons and highlights the one equal to the scene mode stored in the
 * default shared preferences, using a second map of selected drawables. Both maps are keyed by the
 * same scene names, such as night-portrait or steadyphoto, and the constructor fills them once.
 * Every bind reads the stored scene, picks the icon, then animates the icon toward the angle set
 * with setRotation. Clicks go to a SceneClickListener with the position the row was bound at.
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

public class SceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> items;
    private SceneAdapter.SceneClickListener listener;
    private SharedPreferences preferences;
    private float rotation;
    /**
     * Normal icon for each scene name the adapter can show; items not in this map get an empty
     * image.
     */
    private Map<String, Integer> sceneIcons = new HashMap<>();
    /**
     * Must contain every key of sceneIcons, because a known scene that is current unboxes its
     * entry here, and a missing entry would throw NullPointerException.
     */
    private Map<String, Integer> selectedSceneIcons = new HashMap<>();

    public SceneAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.sceneIcons.put("action", R.drawable.scn_action);
        this.sceneIcons.put("ar", R.drawable.scn_ar);
        this.sceneIcons.put("auto", R.drawable.scn_auto);
        this.sceneIcons.put("backlight", R.drawable.scn_backlight);
        this.sceneIcons.put("beach", R.drawable.scn_beach);
        this.sceneIcons.put("candlelight", R.drawable.scn_candlelight);
        this.sceneIcons.put("fireworks", R.drawable.scn_fireworks);
        this.sceneIcons.put("flowers", R.drawable.scn_flowers);
        this.sceneIcons.put("hdr", R.drawable.scn_hdr);
        this.sceneIcons.put("landscape", R.drawable.scn_landscape);
        this.sceneIcons.put("night", R.drawable.scn_night);
        this.sceneIcons.put("night-portrait", R.drawable.scn_night_portrait);
        this.sceneIcons.put("party", R.drawable.scn_party);
        this.sceneIcons.put("portrait", R.drawable.scn_portrait);
        this.sceneIcons.put("steadyphoto", R.drawable.scn_steadyphoto);
        this.sceneIcons.put("snow", R.drawable.scn_snow);
        this.sceneIcons.put("sports", R.drawable.scn_sports);
        this.sceneIcons.put("sunset", R.drawable.scn_sunset);
        this.sceneIcons.put("theatre", R.drawable.scn_theatre);
        this.selectedSceneIcons.put("action", R.drawable.scn_action_slt);
        this.selectedSceneIcons.put("ar", R.drawable.scn_ar_slt);
        this.selectedSceneIcons.put("auto", R.drawable.scn_auto_slt);
        this.selectedSceneIcons.put("backlight", R.drawable.scn_backlight_slt);
        this.selectedSceneIcons.put("beach", R.drawable.scn_beach_slt);
        this.selectedSceneIcons.put("candlelight", R.drawable.scn_candlelight_slt);
        this.selectedSceneIcons.put("fireworks", R.drawable.scn_fireworks_slt);
        this.selectedSceneIcons.put("flowers", R.drawable.scn_flowers_slt);
        this.selectedSceneIcons.put("hdr", R.drawable.scn_hdr_slt);
        this.selectedSceneIcons.put("landscape", R.drawable.scn_landscape_slt);
        this.selectedSceneIcons.put("night", R.drawable.scn_night_slt);
        this.selectedSceneIcons.put("night-portrait", R.drawable.scn_night_portrait_slt);
        this.selectedSceneIcons.put("party", R.drawable.scn_party_slt);
        this.selectedSceneIcons.put("portrait", R.drawable.scn_portrait_slt);
        this.selectedSceneIcons.put("steadyphoto", R.drawable.scn_steadyphoto_slt);
        this.selectedSceneIcons.put("snow", R.drawable.scn_snow_slt);
        this.selectedSceneIcons.put("sports", R.drawable.scn_sports_slt);
        this.selectedSceneIcons.put("sunset", R.drawable.scn_sunset_slt);
        this.selectedSceneIcons.put("theatre", R.drawable.scn_theatre_slt);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void animateRotation(View view) {
        // Turn the shorter way round
        float diff = this.rotation - view.getRotation();
        // Example: with 0 stored and the icon at 270, the difference is -270, which wraps to 90,
        // so the icon turns forward to 360, facing the same way as 0.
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

    public SceneAdapter.SceneClickListener getListener() {
        return this.listener;
    }

    /**
     * Hands out the map itself, not a copy. A caller can test whether a scene has an icon, and
     * edits to the map change later binds.
     */
    public Map<String, Integer> getSceneIcons() {
        return this.sceneIcons;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The default "auto" means the auto scene is highlighted while nothing is stored; the
        // stored value is read fresh on each bind.
        String currentScene = this.preferences.getString(PrefKeys.getSceneModePreferenceKey(), "auto");
        String scene = this.items.get(position);
        // An unknown scene shows no icon, and like every row gets a click handler for its own
        // position.
        if (holder instanceof SceneAdapter.SceneViewHolder) {
            // Unknown names are tested first, so the selected map is only consulted for names
            // known to both maps. Matching against the stored value is exact and case sensitive.
            if (this.sceneIcons.get(scene) == null) {
                ((SceneAdapter.SceneViewHolder)holder).icon.setImageDrawable(null);
            } else if (scene.equals(currentScene)) {
                ((SceneAdapter.SceneViewHolder)holder).icon.setImageResource(this.selectedSceneIcons.get(scene));
            } else {
                ((SceneAdapter.SceneViewHolder)holder).icon.setImageResource(this.sceneIcons.get(scene));
            }

            // Runs for every row, including rows whose image was cleared, so each row keeps the
            // same angle.
            this.animateRotation(((SceneAdapter.SceneViewHolder)holder).icon);
            // Only rows bound after setListener has been called get a click handler.
            if (this.listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured at bind time, which indexes the item list
                        // given to the constructor.
                        SceneAdapter.this.listener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_scene, parent, false);
        return new SceneAdapter.SceneViewHolder(itemView);
    }

    public void setListener(SceneAdapter.SceneClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the angle only; rows pick it up when they are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    private class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        SceneViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView)itemView.findViewById(R.id.iv_scene);
        }
    }

    public interface SceneClickListener {
        void onItemClick(View view, int position);
    }
}
