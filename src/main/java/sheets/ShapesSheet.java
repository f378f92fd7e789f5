/*
 * Shows a bottom sheet for drawing shapes, with a row of colours and opacity and size sliders that
 * report to a ShapesListener. As soon as its view is created, it reports the default shape type,
 * before any slider or colour input. Slider changes go by view ID to the opacity or size callback
 * with the raw progress. A colour tap closes the sheet and then passes on the colour.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import colorpicker.ColorPickerAdapter;
import couples.relationship.coach.advice.R;
import shape.ShapeType;

public final class ShapesSheet extends BottomSheetDialogFragment implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Not kept in saved state, so after the system recreates the sheet it stays null until
     * setListener is called again.
     */
    private ShapesListener listener;

   public interface ShapesListener {
        void onShapePicked(ShapeType shape);

        void onShapeColorChanged(int colorCode);

       void onShapeOpacityChanged(int opacity);

       void onShapeSizeChanged(int size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_shapes_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView colorsList = view.findViewById(R.id.shapeColors);
        SeekBar controlOpacity = view.findViewById(R.id.shapeOpacity);
        SeekBar controlSize = view.findViewById(R.id.shapeSize);
        // The listener must be set before the sheet is shown
        listener.onShapePicked(ShapeType.Default.INSTANCE);
        controlOpacity.setOnSeekBarChangeListener(this);
        controlSize.setOnSeekBarChangeListener(this);
        // requireActivity throws IllegalStateException if the sheet is not attached, so the
        // adapter below always gets a real activity.
        FragmentActivity activity = requireActivity();
        colorsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL,
                false));
        // setHasFixedSize tells RecyclerView that the list's own size does not change with its
        // contents.
        colorsList.setHasFixedSize(true);
        ColorPickerAdapter colorAdapter = new ColorPickerAdapter(activity);
        colorAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClick(int colorCode) {
                // Colour taps made while no listener is set are dropped, and dismiss() runs only when
                // one is set.
                if (listener != null) {
                    // The sheet closes first, then the colour is reported.
                    dismiss();
                    listener.onShapeColorChanged(colorCode);
                }
            }
        });
        colorsList.setAdapter(colorAdapter);
    }

    public final void setListener(ShapesListener shapesListener) {
        listener = shapesListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress passes through unscaled, within whatever range the layout gives each slider.
        // fromUser is ignored, so changes made from code are reported too.
        switch (seekBar.getId()) {
            case R.id.shapeOpacity:
                if (listener != null) {
                    listener.onShapeOpacityChanged(progress);
                }
                break;
            case R.id.shapeSize:
                if (listener != null) {
                    listener.onShapeSizeChanged(progress);
                }
                break;
        }
    }

    /**
     * Touch start and end carry no value to report, so both do nothing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
