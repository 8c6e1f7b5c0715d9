package com.ixmemex.usedcar;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ShadowTabHost (which adds no tab views) so the real TabHost runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Likewise lets the real TabSpec keep its indicator. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
