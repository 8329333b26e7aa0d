package com.sollanor.testing;

import org.robolectric.annotation.Implements;

/** Gives the framework's own TabActivity back. */
@Implements(android.app.TabActivity.class)
public class RealTabActivity extends org.robolectric.shadows.ShadowActivityGroup {
}
