// Stand-in for the Millennial Media ad SDK, which can't be had here: initialize does nothing.
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {

    public static void initialize(Context context) {
    }
}
