/*
 * Shows one oval swatch per ColorMap in a RecyclerView, filled with the map's hex colour and given
 * a thin light-grey outline, and rings the row whose position equals selectedPosition.
 * selectedPosition starts at -1, so nothing is ringed until setSelectedPosition or a tap sets it.
 * A tap stores the tapped position and rebinds every row through notifyDataSetChanged, so the old
 * ring goes and the new one appears. It then passes the colour and its index to the listener set
 * through setColorSelectListener.
 */
package com.vellaza.businesscenterlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaza.baselib.model.category_list_model.ColorMap;
import com.vellaza.businesscenterlib.R;

import java.util.List;

/**
 * A round swatch per colour of a product. The selected swatch is ringed. A tap selects the
 * colour and tells the listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    public interface ColorSelectListener {
        void onColorSelected(ColorMap color, int index);
    }

    private final Context context;
    private final List<ColorMap> colors;
    private ColorSelectListener colorSelectListener;
    /**
     * -1 matches no adapter position, so it means that no swatch is selected.
     */
    private int selectedPosition = -1;

    public ColorAdapter(Context context, List<ColorMap> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setColorSelectListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinding every row is what clears the ring from the previously selected swatch; without
        // it neither the old row nor the new row would redraw until rebound for some other reason.
        notifyDataSetChanged();
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(final ColorHolder holder, int position) {
        final ColorMap color = colors.get(position);
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(parseColor(color.getHexColor()));
        // The outline is one dp in pixels: density 2.0 gives 2 px, and 1.5 rounds to 2.
        swatch.setStroke(Math.round(density), Color.LTGRAY);
        holder.swatch.setBackground(swatch);

        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        // Both branches set the background because a recycled holder keeps the one from its last
        // binding. The selected ring is 2 dp wide, e.g. 6 px at density 3.0.
        if (selected) {
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke(Math.round(2 * density), context.getResources().getColor(R.color.color_active_text));
            holder.itemView.setBackground(ring);
        } else {
            holder.itemView.setBackground(null);
        }
        holder.itemView.setContentDescription(color.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it stays
                // correct after items above this one have moved.
                int index = holder.getAdapterPosition();
                setSelectedPosition(index);
                colorSelectListener.onColorSelected(colors.get(index), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }

    /** "#RRGGBB" or "RRGGBB". */
    private static int parseColor(String hex) {
        // Trims the text, then adds a leading '#' when it is missing, so a value written with or
        // without '#' reaches Color.parseColor in its '#...' form.
        String value = hex.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        return Color.parseColor(value);
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        final View swatch;

        ColorHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.viewColor);
        }
    }
}
