package com.sollanor.testing;

import org.robolectric.annotation.Implements;

/** Gives the framework's own TabHost back instead of Robolectric's fake, which adds no tab views. */
@Implements(android.widget.TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
}
