// Stand-in for Fabric, which is not served: a plain starter that keeps the kits it is given and
// sends no report anywhere. Only what StressDetective calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Object[] kits = new Object[0];

    /**
     * The context is ignored and no kit is started, unlike the real Fabric.with.
     */
    public static Fabric with(Context context, Object... kits) {
        Fabric.kits = kits;
        return new Fabric();
    }
}
