/*
 * Builds text piece by piece and sets it on a TextView; the view shows nothing new until create is
 * called.
 */
package com.dormevo.savingbattery.bulter.util

import android.text.SpannableStringBuilder
import android.widget.TextView

object RelaxSpanUtils {

    fun with(tv: TextView): Builder = Builder(tv)

    class Builder(private val tv: TextView) {
        // Grows with each append; calling create again sets the full accumulated text once more.
        private val text = SpannableStringBuilder()

        fun append(s: CharSequence): Builder {
            text.append(s)
            return this
        }

        // Sets the built text on the view.
        fun create(): SpannableStringBuilder {
            tv.text = text
            return text
        }
    }
}
