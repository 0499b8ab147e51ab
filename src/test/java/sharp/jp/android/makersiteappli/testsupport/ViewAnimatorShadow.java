package sharp.jp.android.makersiteappli.testsupport;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps its own current child without wrapping it round, so a
 * ViewFlipper that gets its first page (addView moves the current child on, and Android wraps it back to
 * 0) shows no page at all. This one replaces it (robolectric.properties) and lets Android's own
 * ViewAnimator code run.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
