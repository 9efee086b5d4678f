package com.ixdetra.nursing;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's ViewAnimator (ViewFlipper) as Android's: Robolectric's own shadow doesn't wrap setDisplayedChild past the
 * last child, so a page added at index 0 of an empty flipper stayed hidden. This one leaves the framework's code.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
