package ch.obmelia.clientportal;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Settings which you can edit at the settingsbutton of the app
 */
public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens on the default preferences, which the settings screen writes. The biometric
        // state itself lives in the separate "myObmeliaPreferences" store.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the fingerprint switch triggers a change here.
        if (key.equals("fingerprint_enabled")) {
            changeFingerprintSettings(sharedPreferences.getBoolean(key, false));
        }
    }

    /**
     * Stores the new biometric status for the switch value.
     * If the switch is turned off, the iv and enc-Password get deleted
     * @param value new boolean value of the switch
     */
    private void changeFingerprintSettings(boolean value) {
        getCurrentBiometricStatus();

        // Turning the switch on only marks biometrics as REQUESTED. Turning it off also removes
        // the stored iv and encrypted password, so no earlier secret can be decrypted later.
        if (value) {
            setBiometricStatus(MainActivity.BiometricStatus.REQUESTED);
        } else {
            setBiometricStatus(MainActivity.BiometricStatus.DEACTIVATED);

            // delete password
            final SharedPreferences.Editor editor = getSharedPreferences("myObmeliaPreferences", MODE_PRIVATE).edit();
            editor.remove("iv");
            editor.remove("encPassword");
            editor.apply();
        }
    }

    /**
     * gets biometricStatus from the static preference store "myObmeliaPreferences"
     * @return the stored status
     */
    private MainActivity.BiometricStatus getCurrentBiometricStatus() {
        SharedPreferences myObmeliaPreferences = getSharedPreferences("myObmeliaPreferences", MODE_PRIVATE);
        // Falls back to UNKNOWN when nothing is stored. valueOf throws for a stored name that is
        // not a BiometricStatus constant.
        return MainActivity.BiometricStatus.valueOf(myObmeliaPreferences.getString("biometricProperty", MainActivity.BiometricStatus.UNKNOWN.name()));
    }

    /**
     * sets biometricStatus to the static store "myObmeliaPreferences"
     */
    private void setBiometricStatus(MainActivity.BiometricStatus biometricStatus) {
        final SharedPreferences.Editor editor = getSharedPreferences("myObmeliaPreferences", MODE_PRIVATE).edit();
        // Stored as the enum name so valueOf can read it back.
        editor.putString("biometricProperty", biometricStatus.name());
        editor.apply();
    }
}
