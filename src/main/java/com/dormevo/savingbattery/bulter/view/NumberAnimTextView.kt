package com.dormevo.savingbattery.bulter.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The scan progress text of the cooling screen; the screen sets its text directly.
 */
class NumberAnimTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
