package com.dormevo.savingbattery.bulter.ui.web

import android.app.Activity
import android.content.Intent
import com.dormevo.savingbattery.bulter.apix.apiHost

object RelaxWebHelper {

    /**
     * Opens the backend's agreement page for key (e.g. "user_agreement") under the given title.
     */
    fun showWeb(activity: Activity, key: String, title: String) {
        val intent = Intent(activity, RelaxWebActivity::class.java)
        intent.putExtra(RelaxWebActivity.EXTRA_TITLE, title)
        intent.putExtra(RelaxWebActivity.EXTRA_URL, apiHost() + "agreement/" + key + ".html")
        activity.startActivity(intent)
    }
}
