/*
 * Shows a bottom sheet with a horizontal row of colours and two sliders, and passes each choice to
 * a PropertiesListener set by the caller. onViewCreated connects both sliders to this fragment's
 * own onProgressChanged. That method tells the sliders apart by view ID and reports the raw
 * progress as opacity or size. A colour tap closes the sheet and then reports the colour. Every
 * callback checks for a null listener, so the sheet can be shown before setListener is called
 * without failing.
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

public final class PropertiesSheet extends BottomSheetDialogFragment implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Not kept in saved state, so after the system recreates the sheet it stays null until
     * setListener is called again.
     */
    private PropertiesListener listener;

    public interface PropertiesListener {
        void onColorSelected(int color);
        void onOpacityChanged(int opacity);
        void onSizeChanged(int size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView colorsList = view.findViewById(R.id.rvColors);
        SeekBar controlOpacity = view.findViewById(R.id.sbOpacity);
        SeekBar controlSize = view.findViewById(R.id.sbSize);

        controlOpacity.setOnSeekBarChangeListener(this);
        controlSize.setOnSeekBarChangeListener(this);
        // Colours scroll in a single horizontal row; setHasFixedSize tells RecyclerView its own
        // size does not depend on the adapter's contents.
        colorsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        colorsList.setHasFixedSize(true);

        FragmentActivity activity = getActivity();
        ColorPickerAdapter colorAdapter = null;
        // With no attached activity, no adapter is created and the list gets null, so it shows no
        // colours.
        if (activity != null) {
            colorAdapter = new ColorPickerAdapter(activity);
        }
        if (colorAdapter != null) {
            colorAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
                @Override
                public void onColorPickerClick(int colorCode) {
                    // Colour taps made while no listener is set are dropped, and dismiss() is not
                    // called either.
                    if (listener != null) {
                        // The sheet closes before the colour is reported, and the listener is
                        // checked again after dismiss.
                        dismiss();
                        if (listener != null) {
                            listener.onColorSelected(colorCode);
                        }
                    }
                }
            });
        }
        colorsList.setAdapter(colorAdapter);

    }


    public final void setListener(PropertiesListener propertiesListener) {
        listener = propertiesListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both sliders share this callback, and the view ID decides what the progress means.
        // fromUser is not checked, so changes made from code are reported too.
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                if (listener != null) {
                    listener.onOpacityChanged(progress);
                }
                break;
            case R.id.sbSize:
                if (listener != null) {
                    listener.onSizeChanged(progress);
                }
                break;
        }
    }

    /**
     * Only progress values are reported, so the start and end of a touch do nothing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
