/*
 * Deprecated FrameLayout subclass whose add, remove, bring-to-front, touch dispatch and visibility
 * overrides all raise a NullPointerException through throw null, so it cannot hold children or
 * take touches.
 */
package ads.nativead;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Placeholder view: every overridden operation throws.
@Deprecated
public final class AdViewLayout extends FrameLayout {
    @Override
    public final void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        throw null;
    }

    @Override
    public final void bringChildToFront(View view) {
        throw null;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        throw null;
    }

    @Override
    public final void onVisibilityChanged(View view, int visibility) {
        throw null;
    }

    @Override
    public final void removeAllViews() {
        throw null;
    }

    @Override
    public final void removeView(View view) {
        throw null;
    }

    /**
     * Protected, so only subclasses or code in this package can construct it, and it always hands
     * FrameLayout a null Context.
     */
    protected AdViewLayout() {
        super(null);
    }
}
