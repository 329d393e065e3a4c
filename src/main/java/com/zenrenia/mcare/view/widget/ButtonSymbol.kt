/*
 * Builds a button that shows the icon of the selected character theme and reacts to touch with a
 * spring animation. An animator set loaded from a resource targets the inflated content. A
 * SpringTouchListener on that content gets the set together with the two targets returned by
 * loadSpringTargets.
 */
package com.zenrenia.mcare.view.widget

import spring.loadSpringTargets

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenrenia.mcare.R

import common.CharacterTheme

import spring.SpringTouchListener

class ButtonSymbol(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = layoutInflater.inflate(R.layout.button_symbol, this@ButtonSymbol, false)
        contentView.apply {
            findViewById<ImageView>(R.id.button_symbol_character).apply {
                // The theme is read once at construction, so a later theme change shows only after
                // the view is recreated.
                setImageResource(CharacterTheme.selected.iconResource())
            }
            loadSpringTargets().let { (updateTarget, physicsTarget) ->
                (AnimatorInflater.loadAnimator(contentView.context, R.animator.spring_reduce) as AnimatorSet)
                    .apply {
                        setTarget(contentView)
                        setOnTouchListener(SpringTouchListener(this, contentView, updateTarget, physicsTarget))
                    }
            }
            addView(contentView)
        }
    }
}
