/*
 * Bottom sheet with a horizontal list of colour swatches and two seek bars, for opacity and size,
 * each forwarding the user's choice to one PropertiesListener. The fragment itself is the change
 * listener for both bars and tells them apart by view id. Picking a colour also closes the sheet.
 */
package ui.properties;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colorpicker.ColorPickerAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalrolix.mocha35.R;

public class PropertiesDialogFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * A plain field, not kept in the arguments or saved state, so a fragment the system recreates
     * has no listener until setListener is called again; while it is null, every choice is
     * ignored.
     */
    private PropertiesListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(
                R.layout.fragment_bottom_properties_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        SeekBar seekBarOpacity = view.findViewById(R.id.sbOpacity);
        SeekBar seekBarSize = view.findViewById(R.id.sbSize);

        seekBarOpacity.setOnSeekBarChangeListener(this);
        seekBarSize.setOnSeekBarChangeListener(this);

        rvColors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvColors.setHasFixedSize(true);

        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());
        colorPickerAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // The sheet is dismissed only when a listener is set, so without one a tap on a
                // swatch leaves it open.
                if (listener != null) {
                    dismiss();
                    listener.onColorChanged(color);
                }
            }
        });
        rvColors.setAdapter(colorPickerAdapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setListener(PropertiesListener listener) {
        this.listener = listener;
    }

    public interface PropertiesListener {
        void onColorChanged(int color);

        void onOpacityChanged(int opacity);

        void onSizeChanged(int size);
    }
}
