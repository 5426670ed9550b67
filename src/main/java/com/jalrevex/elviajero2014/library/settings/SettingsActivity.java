/*
 * Shows two checkboxes. Each starts from its stored setting and writes the new state back as soon
 * as it is toggled, with no separate save step. Injection must run first, because both the initial
 * states and the listeners use the injected services.
 */
package com.jalrevex.elviajero2014.library.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.R;
import com.jalrevex.elviajero2014.analytics.TrackerService;
import com.jalrevex.elviajero2014.utils.PreferencesService;

import javax.inject.Inject;

/**
 * Usage tracking on or off, and whether to warn before downloading over mobile data.
 */
public class SettingsActivity extends Activity
{
    @Inject TrackerService _trackerService;
    @Inject PreferencesService _preferencesService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields. They are read a few lines later, so this must come before
        // those reads.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setContentView(R.layout.activity_settings);

        CheckBox tracking = (CheckBox)findViewById(R.id.settings_tracking);
        // The state is set before the listener is attached, so loading the stored value does not
        // write it back.
        tracking.setChecked(_trackerService.getTrackerEnabled());
        tracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                _trackerService.setTrackerEnabled(isChecked);
            }
        });

        CheckBox mobileWarning = (CheckBox)findViewById(R.id.settings_mobile_warning);
        // The stored flag is inverted: it is true when the warning is off. A missing flag, which
        // defaults to false, shows the box checked.
        mobileWarning.setChecked(!_preferencesService.getBoolean(R.string.FLAG_NOT_MOBILE_WARN, false));
        mobileWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                // Checked stores false and unchecked stores true, matching the inversion above.
                _preferencesService.setBoolean(R.string.FLAG_NOT_MOBILE_WARN, !isChecked);
            }
        });
    }
}
