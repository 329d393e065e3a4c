/*
 * Shows a label and a value in a pill-shaped row inflated from a layout. Both texts are seeded
 * from XML attributes and can be changed later. `value` reads and writes the inner value view
 * directly, so it works only after init has inflated the layout.
 */
package com.zenrenia.mcare.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenrenia.mcare.R


class ButtonPillOption(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private lateinit var labelView: TextView
    private lateinit var valueView: TextView

    /**
     * The getter trims surrounding whitespace, so a value set as " 8 " reads back as "8".
     */
    var value: String
        set(value) = valueView.setText(value)
        get() = valueView.text.toString().trim()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ButtonPillOption).apply {
            val label = this.getString(R.styleable.ButtonPillOption_pillOptionLabel)
                .orEmpty()
            val value = this.getString(R.styleable.ButtonPillOption_pillOptionValue)
                .orEmpty()
            // Recycling is done before inflation because the label and value strings have already
            // been copied out of the array.
            this.recycle()

            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The layout is inflated without attaching, so that the addView below adds it exactly
            // once as this view's child.
            val contentView = layoutInflater.inflate(R.layout.button_pill_option, this@ButtonPillOption, false)
            labelView = contentView.findViewById(R.id.button_pill_option_name)
            labelView.text = label
            valueView = contentView.findViewById(R.id.button_pill_option_value)
            valueView.text = value
            addView(contentView)
        }

    }

    fun setLabel(label: String) {
        labelView.text = label
    }
}
