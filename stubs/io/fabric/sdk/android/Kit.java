// Stand-in for the Fabric SDK: the base type of the kits that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /**
     * Called once by each Fabric.with call that is given this kit.
     */
    protected abstract void onStart(Context context);
}
