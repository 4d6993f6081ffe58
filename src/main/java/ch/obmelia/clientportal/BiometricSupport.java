package ch.obmelia.clientportal;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Asks the device about its fingerprint sensor.
 */
public final class BiometricSupport {

    private BiometricSupport() {
    }

    /**
     * @return true if the device has a fingerprint sensor
     */
    public static boolean isFingerprintHardwareDetected(Context context) {
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /**
     * @return true if at least one fingerprint is enrolled on the device
     */
    public static boolean hasFingerprintsEnrolled(Context context) {
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }
}
