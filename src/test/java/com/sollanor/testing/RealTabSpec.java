package com.sollanor.testing;

import org.robolectric.annotation.Implements;

/** Gives the framework's own TabHost.TabSpec back. */
@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {
}
