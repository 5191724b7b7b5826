package fendevia.privacy;

/**
 * A location the host hands to the SDK in place of its own lookup.
 */
public class PrivacyLocation {
    private final double latitude;
    private final double longitude;

    public PrivacyLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
