/*
 * Horizontal carousel list that centres an item when asked to scroll to it, reports snaps, signals
 * when the visible items near the end of the data and announces its first completed layout. The
 * constructor wires a horizontal LinearLayoutManager, the CarouselSnapHelper, a scroll listener
 * and a one-shot global layout listener. Callers then plug in a SnapListener and a
 * CarouselListener through the setters. The scale and alpha fields are plain stored settings in
 * this class.
 */
package com.zenrenia.mcare.view.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carousel.CarouselListener;
import carousel.CarouselSnapHelper;
import carousel.SnapListener;

import runnables.PostedRunnable;

import kotlin.jvm.internal.Intrinsics;

public final class CarouselRecyclerView extends RecyclerView {
    /**
     * One scroller instance is reused for every smoothScrollToPosition call; only its target
     * position changes between calls.
     */
    public CenterSmoothScroller smoothScroller;
    public float scaleFactor = 0.2f;
    public float alphaFactor = 0.4f;
    public float maxScale = 0.95f;
    public float maxAlpha = 0.8f;
    public final CarouselSnapHelper snapHelper = new CarouselSnapHelper();
    public SnapListener snapListener;
    public CarouselListener carouselListener;
    /**
     * Number of items past the last visible one that still count as near the end; see the check in
     * onScrolled.
     */
    public int carouselThreshold = 1;

    public CarouselRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // A null AttributeSet throws here, so this view can only be built with XML attributes.
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.smoothScroller = new CenterSmoothScroller(context);
        // LinearLayoutManager 설정
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // SnapHelper 설정
        snapHelper.attachToRecyclerView(this);

        // 스크롤 리스너 추가
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                super.onScrolled(recyclerView, dx, dy);
                View view = CarouselRecyclerView.this;
                // Posted on every scroll callback, so it runs after the current callback returns
                // rather than inside it.
                view.post(new PostedRunnable(view, 3));
                // 끝에 가까워졌는지 체크
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                LinearLayoutManager linearLayoutManager = null;
                if (layoutManager instanceof LinearLayoutManager) {
                    linearLayoutManager = (LinearLayoutManager) layoutManager;
                }
                if (linearLayoutManager != null) {
                    CarouselRecyclerView carouselRecyclerView = CarouselRecyclerView.this;
                    int itemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example with threshold 1 and 10 items: last visible position 9 gives 10 <=
                    // 10 and fires, while position 8 gives 10 <= 9 and does not. With no items the
                    // position is NO_POSITION (-1), so 0 <= 0 also fires. It fires again on every
                    // scroll event while the condition holds.
                    if (itemCount <= carouselRecyclerView.getCarouselThreshold() + lastVisibleItem) {
                        CarouselListener carouselListener = carouselRecyclerView.getCarouselListener();
                        if (carouselListener != null) {
                            carouselListener.onNearEnd();
                        }
                    }
                }
            }
        });

        // 전역 레이아웃 리스너 추가
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // A listener set after the first layout never gets this call, because the observer
                // removes itself right after.
                CarouselListener carouselListener = getCarouselListener();
                if (carouselListener != null) {
                    carouselListener.onLayoutComplete();
                }
                // Removing itself inside the callback is what makes this a one-shot notice.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public final float getScaleFactor() {
        return scaleFactor;
    }

    public final void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public final float getAlphaFactor() {
        return alphaFactor;
    }

    public final void setAlphaFactor(float alphaFactor) {
        this.alphaFactor = alphaFactor;
    }

    public final float getMaxScale() {
        return maxScale;
    }

    public final void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public final float getMaxAlpha() {
        return maxAlpha;
    }

    public final void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    public final SnapListener getSnapListener() {
        return snapListener;
    }

    public final void setSnapListener(SnapListener listener) {
        this.snapListener = listener;
        // The snap helper gets the same listener; the field here only backs the getter.
        snapHelper.listener = listener;
    }

    public final int getCarouselThreshold() {
        return carouselThreshold;
    }

    public final void setCarouselThreshold(int carouselThreshold) {
        this.carouselThreshold = carouselThreshold;
    }

    public final CarouselListener getCarouselListener() {
        return carouselListener;
    }

    public final void setCarouselListener(CarouselListener listener) {
        this.carouselListener = listener;
    }

    @Override
    public final void smoothScrollToPosition(int position) {
        // Centring comes from CenterSmoothScroller. With no layout manager the target is stored
        // but no scroll starts.
        smoothScroller.setTargetPosition(position);
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }
}
