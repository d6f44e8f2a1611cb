package com.dormevo.savingbattery.bulter.dlog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import com.dormevo.savingbattery.bulter.R

/**
 * Dialog shell: subclasses give the layout, the width as a share of the screen width and optional
 * enter/exit animations, which play on the content view.
 */
abstract class CRBaseDialog(context: Context) : Dialog(context, R.style.UpdateDialog) {

    abstract fun getContentViewId(): Int

    abstract fun init()

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    abstract fun setWidthScale(): Float

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        // Example: 1080 px screen width × 0.8 = 864 px. The height follows the content.
        val width = (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt()
        window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        init()
    }

    override fun show() {
        // super.show() goes first because it triggers onCreate, and the content view, the
        // animation's target, exists only after that.
        super.show()
        setEnterAnim()?.apply {
            setTarget(contentView())
            start()
        }
    }

    // With an exit animation the dialog closes when it ends, else at once.
    override fun dismiss() {
        // A fresh AnimatorSet is requested on each dismiss, so subclasses should build a new one
        // per call rather than reuse a running one.
        val exit = setExitAnim()
        if (exit == null) {
            super.dismiss()
            return
        }
        exit.setTarget(contentView())
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super@CRBaseDialog.dismiss()
            }
        })
        exit.start()
    }

    /**
     * The first child of the window's content frame is the inflated layout; this is null before
     * setContentView.
     */
    private fun contentView() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
}
