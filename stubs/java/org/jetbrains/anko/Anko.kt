// Replaces the parts of Anko (org.jetbrains.anko) the app uses: the library is not served.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The getter throws UnsupportedOperationException here, whereas Anko throws its own AnkoException.
 */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setBackgroundResource(v)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setImageResource(v)

private val mainHandler = Handler(Looper.getMainLooper())

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else mainHandler.post { f() }
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
