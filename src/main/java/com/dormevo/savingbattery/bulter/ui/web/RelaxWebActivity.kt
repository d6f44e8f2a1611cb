/*
 * Web page screen opened by RelaxWebHelper.showWeb: initView sets up the top bar and title, and
 * initData loads the URL taken from the intent.
 */
package com.dormevo.savingbattery.bulter.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil

/**
 * Shows one web page (EXTRA_URL) under a title bar (EXTRA_TITLE); links stay inside the page view.
 */
class RelaxWebActivity : BaseCRActivity() {

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_URL = "url"
    }

    override fun setLayoutId(): Int = R.layout.zh_activity_web

    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // A missing title extra leaves the title empty.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
    }

    override fun initData() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Without a WebViewClient, tapped links would leave the app for an external browser.
        webView.webViewClient = WebViewClient()
        // With no URL extra, nothing is loaded and the page stays blank.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: return)
    }
}
