/*
 * Holds one app-wide cookie jar that keeps cookies in memory and persists them to shared
 * preferences.
 */
package com.dormevo.savingbattery.bulter.ui2

import com.dormevo.savingbattery.bulter.app.CRMyApplication
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

object CookieHolder {

    /**
     * CRMyApplication.CONTEXT is read when this object is first accessed.
     */
    private val persistor: SharedPrefsCookiePersistor = SharedPrefsCookiePersistor(CRMyApplication.CONTEXT)
    private val cookieJar: PersistentCookieJar = PersistentCookieJar(SetCookieCache(), persistor)

    fun getCookieJar() = cookieJar

}
