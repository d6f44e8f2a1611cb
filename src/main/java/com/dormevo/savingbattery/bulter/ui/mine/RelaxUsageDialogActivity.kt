/*
 * Shows the usage layout as a full-width panel docked to the bottom of the window and plays the
 * frame animation in its image view while the activity lives. onCreate starts the animation and
 * onDestroy stops it only if it is still running.
 */
package com.dormevo.savingbattery.bulter.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.dormevo.savingbattery.bulter.R

class RelaxUsageDialogActivity : AppCompatActivity() {
    private var drawable: AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zh_activity_usage_dialog)
        window.setGravity(Gravity.BOTTOM)
        window.attributes = window.attributes.also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val ivUsageAnim = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast fails if the image's drawable is not a frame animation.
        drawable = ivUsageAnim.drawable as AnimationDrawable
        drawable?.start()
    }
    override fun onDestroy() {
        super.onDestroy()
        drawable?.apply {
            if(isRunning) stop()
        }
    }
}
