package ch.obmelia.clientportal;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * This is the fragment of settings
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Keys in R.xml.preferences must match those SettingsActivity checks, such as
     * "fingerprint_enabled".
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
    }
}
