/*
 * Shows a list of color ints as clickable swatches in a RecyclerView and reports the tapped color
 * through an optional listener. The colors come either from the caller or from twelve color
 * resources resolved with ContextCompat. Each holder inflates holder_color_picker and paints its
 * color_picker_view with the color at its position.
 */
package colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Integer> colors;
    private OnColorSelectedListener listener;

    /**
     * Uses the twelve default colors, resolved against the given context.
     */
    public ColorPickerAdapter(@NonNull Context context) {
        this(context, getDefaultColors(context));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public ColorPickerAdapter(@NonNull Context context, @NonNull List<Integer> colors) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    /**
     * Returns a new list each call, with resource ids resolved to color ints in this fixed order,
     * so list position equals swatch position.
     */
    public static List<Integer> getDefaultColors(Context context) {
        List<Integer> colorList = new ArrayList<>();

        colorList.add(ContextCompat.getColor(context, R.color.blue_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.brown_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.green_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.orange_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.red_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.black));
        colorList.add(ContextCompat.getColor(context, R.color.red_orange_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.sky_blue_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.violet_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.white));
        colorList.add(ContextCompat.getColor(context, R.color.yellow_color_picker));
        colorList.add(ContextCompat.getColor(context, R.color.yellow_green_color_picker));

        return colorList;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // The stored value is already a resolved color int, not a resource id, so it is applied
        // directly.
        holder.colorView.setBackgroundColor(colors.get(position));
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_color_picker, parent, false);
        return new ColorViewHolder(view);
    }

    /**
     * Set the listener that will be invoked when the user selects any color
     * from the RecyclerView.
     * @param listener - Listener (can also be null to unset)
     */
    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Callback interface for when colors are selected
     */
    public interface OnColorSelectedListener {
        void onColorSelected(@ColorInt int color);
    }

    /**
     * An inner, non-static class, so a click reads the adapter's current listener and list, and a
     * listener set after binding still takes effect.
     */
    class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_picker_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is looked up at click time rather than captured at bind
                        // time, so it reflects where the holder sits now.
                        listener.onColorSelected(colors.get(getAdapterPosition()));
                    }
                }
            });

        }
    }
}
