/*
 * Settings screen with a switch that turns beacon scanning on or off. The switch and the on/off
 * image both start from BeaconsManager's stored opt-in flag. Each toggle swaps the image and calls
 * startScanning or stopBeaconsScanning, and those calls persist the new choice.
 */
package com.meldavo.beacons;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.main.BaseFragment;

public class BeaconsSettingsFragment extends BaseFragment implements OnCheckedChangeListener {

    /**
     * Kept as a field so onCheckedChanged can swap the drawable after the view has been inflated.
     */
    ImageView beaconImage = null;
    public static BeaconsSettingsFragment newInstance() {
        BeaconsSettingsFragment fragment = new BeaconsSettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beacons_settings_fragment, container, false);
        
        TextView beaconTitle = (TextView)view.findViewById(R.id.beaconsTitle);
        // The colours are fixed values rather than theme attributes.
        beaconTitle.setTextColor(Color.parseColor("#248CFF"));
        beaconTitle.setText(LocalizationManager.getString("ibeacons_settings_screen_activate"));
        
        TextView beaconContent = (TextView)view.findViewById(R.id.beaconContent);
        beaconContent.setTextColor(Color.parseColor("#999999"));
        beaconContent.setText(LocalizationManager.getString("ibeacons_settings_screen_text"));

        beaconImage = (ImageView)view.findViewById(R.id.beaconImage);
        setBeaconImage(BeaconsManager.getInstance(getActivity()).isBeaconEnabledByUser());
        
        CompoundButton activateBeaconsButton = (CompoundButton)view.findViewById(R.id.activateBeaconsButton);
        // The checked state is set before the listener is attached, so restoring it does not
        // trigger a start or stop.
        activateBeaconsButton.setChecked(BeaconsManager.getInstance(getActivity()).isBeaconEnabledByUser());
        activateBeaconsButton.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // Set on every resume so the title is restored when this screen comes back into view.
        getActivity().setTitle(LocalizationManager.getString("menu_section_general_ibeacons_settings"));
        super.onResume();
    }
    
    private void setBeaconImage(boolean checked) {
        if (checked) {
            beaconImage.setImageDrawable(getResources().getDrawable(R.drawable.beacon_on));
        } else {
            beaconImage.setImageDrawable(getResources().getDrawable(R.drawable.beacon_off));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // The image follows the switch at once, independent of whether the manager call that
        // follows succeeds.
        setBeaconImage(checked);
        if (checked) {
            BeaconsManager.getInstance(getActivity()).startScanning(getActivity());
        } else {
            BeaconsManager.getInstance(getActivity()).stopBeaconsScanning(getActivity());
        }
    }

}
