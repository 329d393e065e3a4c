/*
 * A navigation bar with reminder and history icon buttons and a central card. Its indicator and
 * button sizes follow a ViewPager2's scroll through pageChangeCallback. navigateTo maps a resource
 * id to a position with NavStateMapper. It then reports to navChangeListener as a reselect, a
 * support request or a page change. activePosition is shared by navigateTo, the page callback and
 * the saved instance state.
 */
package com.zenrenia.mcare.view.widget

import navigation.NavChangeListener
import navigation.NavClickListener
import navigation.NavStateMapper

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.zenrenia.mcare.R
import com.google.android.material.card.MaterialCardView

import common.CharacterTheme

import listener.ButtonClickListener

import runnables.PostedRunnable

class ScrollableNavigation(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    /**
     * NO_POSITION is 0, the same as the first page index, so before any selection a request that
     * maps to position 0 counts as reselecting it.
     */
    var activePosition = NO_POSITION
    var navChangeListener: NavChangeListener? = null

    private lateinit var reminderButton: ImageButton
    private lateinit var historyButton: ImageButton
    private lateinit var indicatorView: View

    /**
     * densityDpi / 160 converts dp to pixels, so the indicator travels 100 dp each way; on a 480
     * dpi screen that is 3 * 100 = 300 px.
     */
    private val indicatorTravel = Resources.getSystem().displayMetrics.densityDpi / 160f * 100

    /**
     * This takes effect only once it is registered on a ViewPager2 with
     * registerOnPageChangeCallback.
     */
    var pageChangeCallback: ViewPager2.OnPageChangeCallback

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = layoutInflater.inflate(R.layout.navigation_scrollable, this@ScrollableNavigation, false)
        indicatorView = contentView.findViewById(R.id.navigation_scrollable_indicator)
        contentView.findViewById<ImageButton>(R.id.navigation_scrollable_icon_reminder)
            .apply {
                reminderButton = this
                setOnClickListener(NavClickListener(this@ScrollableNavigation, 0))
            }
        contentView.findViewById<ImageButton>(R.id.navigation_scrollable_icon_history)
            .apply {
                historyButton = this
                setOnClickListener(ButtonClickListener(this@ScrollableNavigation, 8))
            }
        contentView.findViewById<MaterialCardView>(R.id.navigation_scrollable_button_sunny)
            .setOnClickListener(NavClickListener(this@ScrollableNavigation, 1))
        contentView.findViewById<ImageView>(R.id.navigation_scrollable_button_symbol_character)
            .apply {
                setImageResource(CharacterTheme.selected.iconResource())
            }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Position plus offset gives a continuous page fraction. Between pages 0 and 1 it
                // runs from 0 to 1, which moves the indicator from -indicatorTravel to
                // +indicatorTravel. Over the same range the reminder button scales from 1 to 0.8
                // and the history button from 0.8 to 1.
                position.plus(positionOffset)
                    .apply {
                        indicatorView.translationX = (2 * this - 1) * indicatorTravel
                        reminderButton.scaleButton(this)
                        historyButton.scaleButton(1 - this)
                    }
            }

            override fun onPageSelected(position: Int) {
                activePosition = position
            }
        }
        addView(contentView)
        // post defers the runnable until the view is attached and its message queue runs, which is
        // after construction ends.
        post(PostedRunnable(this@ScrollableNavigation, 6))
    }

    fun navigateTo(resId: Int) {
        NavStateMapper.toPosition(resId)
            .also { position ->
                if (position == activePosition) {
                    navChangeListener?.apply {
                        onSelectedAgain()
                    }
                    return
                }
                if (resId == 0) {
                    throw NullPointerException()
                }
                // Item 1 triggers onSupport instead of a page change
                if (resId == 1) {
                    navChangeListener?.apply {
                        onSupport()
                    }
                } else {
                    // Only this branch updates activePosition. A support request leaves the
                    // current page selected.
                    activePosition = position
                    navChangeListener?.apply {
                        onNavigate(position)
                    }
                }
            }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var updatedState = state
        // A state that is not a Bundle passes to super unchanged.
        if (updatedState is Bundle) {
            activePosition = updatedState.getInt("keyActivePosition")
            // API 33 added the typed getParcelable overload; older releases use the deprecated
            // untyped call with a safe cast.
            if (Build.VERSION.SDK_INT >= 33) {
                updatedState = updatedState.getParcelable("viewState", Parcelable::class.java)
            } else {
                @Suppress("DEPRECATION")
                updatedState = updatedState.getParcelable("viewState") as? Parcelable
            }
        }
        super.onRestoreInstanceState(updatedState)
    }

    override fun onSaveInstanceState(): Parcelable? {
        super.onSaveInstanceState()
        val bundle = Bundle()
        // The superclass state is wrapped with the active position under the same keys that
        // onRestoreInstanceState reads.
        bundle.putParcelable("viewState", super.onSaveInstanceState())
        bundle.putInt("keyActivePosition", activePosition)
        return bundle
    }

    companion object {
        const val NO_POSITION = 0

        /**
         * Shrinks a button by up to 20 percent on both axes: a value of 0 keeps scale 1, and a
         * value of 1 gives 0.8.
         */
        private fun ImageButton.scaleButton(value: Float) {
            (1 - 0.2f * value)
                .apply {
                    scaleX = this
                    scaleY = this
                }
        }
    }
}
