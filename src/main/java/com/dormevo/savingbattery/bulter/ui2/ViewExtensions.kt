/*
 * Defines a typed click listener, a mobile number check, and two activity hooks that only run
 * their callback.
 */
package com.dormevo.savingbattery.bulter.ui2

import android.app.Activity
import android.view.View
import java.util.regex.Pattern

fun <T: View> T.click(block:(T)->Unit){
    // The listener passes the receiver itself, so the block gets the view's own type.
    setOnClickListener{ block(this) }
}

fun isValidMobile(mobiles: String?): Boolean {
    return try {
        // 11 digits, starting with 1 followed by 3-9
        val p = Pattern.compile("^1[3-9]\\d{9}$")

        // A null input makes matcher throw, and the catch turns that into false.
        val matcher = p.matcher(mobiles)
        matcher.matches()
    } catch (e: Exception) {
        false
    }
}

fun Activity.loadGGIn(operate:((()->Unit)?)){
    operate?.invoke()
}
fun Activity.loadReward(operate: (()->Unit)?){
    operate?.invoke()
}
