package compat;

import factory.ProviderFactory;
import provider.BaseProvider;
import sdkfactory.SdkFactory;

/**
 * Provider that returns an SDK-specific factory when the Android SDK level allows it.
 * The SDK level is read via reflection and is null when it cannot be determined.
 */
public class VersionedProvider extends BaseProvider {

    /**
     * The reflective lookup runs once, on the first read of sdkInt.
     */
    private static final class VersionHolder {
        public static final VersionHolder INSTANCE = new VersionHolder();
        public static final Integer sdkInt;

        static {
            Integer v = null;
            try {
                Class<?> c = Class.forName("android.os.Build$VERSION");
                Object f = c.getField("SDK_INT").get(null);
                if (f instanceof Integer) {
                    v = (Integer) f;
                }
            } catch (Throwable ignored) {
                // ignore - default to null
            }
            // A missing, non-Integer, zero or negative level is stored as null.
            sdkInt = (v != null && v > 0) ? v : null;
        }
    }

    private final boolean isSdkAtLeast(int targetSdk) {
        Integer sdk = VersionHolder.sdkInt;
        // An unknown level counts as new enough, so without android.os.Build the SDK factory is
        // still chosen.
        return sdk == null || sdk >= targetSdk;
    }

    @Override
    public ProviderFactory createFactory() {
        if (isSdkAtLeast(34)) {
            return new SdkFactory();
        }
        return super.createFactory();
    }
}
