/*
 * A row showing a fixed palette of twelve colours. The palette is parsed once when the class
 * loads. Each position binds one swatch. The listener can be set or replaced at any time, because
 * it is read only when a swatch is tapped.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import couples.relationship.coach.advice.R;

/**
 * A row of colour swatches. Tapping one reports its colour int through
 * OnColorPickerClickListener.onColorPickerClick.
 */
public final class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    /**
     * Screen order follows array order, and the length sets getItemCount.
     */
    private static final int[] COLORS = {
            Color.parseColor("#000000"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#E53935"),
            Color.parseColor("#D81B60"),
            Color.parseColor("#8E24AA"),
            Color.parseColor("#3949AB"),
            Color.parseColor("#1E88E5"),
            Color.parseColor("#00ACC1"),
            Color.parseColor("#43A047"),
            Color.parseColor("#FDD835"),
            Color.parseColor("#FB8C00"),
            Color.parseColor("#6D4C41")
    };

    public interface OnColorPickerClickListener {
        void onColorPickerClick(int colorCode);
    }

    private final LayoutInflater inflater;
    /**
     * Null until set. Taps do nothing while it is null.
     */
    private OnColorPickerClickListener listener;

    public ColorPickerAdapter(Context context) {
        // One inflater, built from the constructor's context, serves every row.
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.color_picker_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The colour is captured per bind, so a tap reports this swatch's value. Position 2, for
        // example, reports the int parsed from "#E53935".
        final int color = COLORS[position];
        holder.colorView.setBackgroundColor(color);
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onColorPickerClick(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final View colorView;

        ViewHolder(View itemView) {
            super(itemView);
            // The swatch view is looked up once per holder and recoloured on every bind.
            colorView = itemView.findViewById(R.id.color_picker_view);
        }
    }
}
