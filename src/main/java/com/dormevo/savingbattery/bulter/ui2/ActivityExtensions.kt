package com.dormevo.savingbattery.bulter.ui2

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.dormevo.savingbattery.bulter.config.CRACConfig

// Like loadGGIn, these only run their block.
fun Activity.runAction(block: () -> Unit) {
    block()
}

fun Activity.withActivity(block: () -> Unit) {
    block()
}

fun Activity.withPermission(block: () -> Unit) {
    block()
}

fun Activity.runOnActivity(block: () -> Unit) {
    block()
}

fun withAdThen(activity: Activity, block: () -> Unit) {
    block()
}

// Runs the block only while the agreement box is checked; otherwise asks the user to check it.
fun checkAgreement(activity: Activity, block: () -> Unit) {
    // The stored state is read on each call, so a change in settings takes effect at once.
    if (CRACConfig.getInstance().isChecked) {
        block()
    } else {
        Toast.makeText(activity, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Unlike checkAgreement, this runs the block on every click without any check.
 */
fun setOnCheckClick(view: View, block: () -> Unit) {
    view.setOnClickListener { block() }
}
