/*
 * Limits a TimePicker's minute wheel to steps of `interval` once the view is attached. It finds
 * the platform's own minute NumberPicker by its resource id, then replaces its range and labels.
 */
package com.zenrenia.mcare.view.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.NumberPicker
import android.widget.TimePicker

import java.util.ArrayList

class BaseTimePicker(context: Context, attrs: AttributeSet) : TimePicker(context, attrs) {

    var interval = 1

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            val systemResources = Resources.getSystem()
            val minutePicker = findViewById<NumberPicker>(systemResources.getIdentifier("minute", "id", "android"))
            // Shows the minutes in steps of interval
            minutePicker.minValue = 0
            // With interval 15, maxValue is 60 / 15 - 1 = 3, so the wheel shows 00, 15, 30 and 45,
            // and the picker's value becomes that index rather than the minute.
            minutePicker.maxValue = 60 / interval - 1
            val displayedValues = ArrayList<String>()
            for (i in 0..minutePicker.maxValue) {
                displayedValues.add(String.format("%02d", interval * i))
            }
            minutePicker.displayedValues = displayedValues.toTypedArray()
        } catch (e: Exception) {
            // Any failure is printed and the picker keeps its default minutes, for example when
            // the lookup finds no view and accessing it throws.
            e.printStackTrace()
        }
    }
}
