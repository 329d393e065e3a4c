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
    public final int calculateDtToFit(int i, int i2, int i3, int i4, int i5) {
        // Example: a view at 100–300 in a box at 0–1000 gives 500 - 200 = 300. The snap preference
        // i5 is ignored.
        return (i3 + ((i4 - i3) / 2)) - (i + ((i2 - i) / 2));
    }

    @Override
    public final int getHorizontalSnapPreference() {
        return 0;
    }

    @Override
    public final int getVerticalSnapPreference() {
        return 0;
    }
}
