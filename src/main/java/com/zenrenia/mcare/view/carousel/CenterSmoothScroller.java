package com.zenrenia.mcare.view.carousel;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

import kotlin.jvm.internal.Intrinsics;

public final class CenterSmoothScroller extends LinearSmoothScroller {
    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        Intrinsics.checkNotNullParameter(displayMetrics, "displayMetrics");
        // Milliseconds per pixel. At 480 dpi this is 0.3125, so 1000 px takes about 313 ms.
        return 150.0f / ((float) displayMetrics.densityDpi);
    }

    // Distance that puts the view's center on the center of the box.
    @Override
    public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Example: a view at 100–300 in a box at 0–1000 gives 500 - 200 = 300. The snap preference
        // is ignored.
        return (boxStart + ((boxEnd - boxStart) / 2)) - (viewStart + ((viewEnd - viewStart) / 2));
    }

    @Override
    public final int getHorizontalSnapPreference() {
        return SNAP_TO_ANY;
    }

    @Override
    public final int getVerticalSnapPreference() {
        return SNAP_TO_ANY;
    }
}
