package platform.info;

public final class KotlinVersionProvider {

    /**
     * Returns the version string, or {@code null} if its class cannot be loaded.
     */
    public static String getKotlinVersion() {
        try {
            // Only NoClassDefFoundError is caught. Any other failure propagates to the caller.
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            // class not available
        }
        return null;
    }
}
