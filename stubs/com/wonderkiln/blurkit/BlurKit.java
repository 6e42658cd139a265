// Stand-in for BlurKit (com.wonderkiln.blurkit): the app only initialises it, and this stand-in needs no RenderScript.
package com.wonderkiln.blurkit;

import android.content.Context;

public class BlurKit {
    public static void init(Context context) {
    }
}
