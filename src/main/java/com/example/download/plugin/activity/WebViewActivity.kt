/*
 * Shows one WebView that loads the url extra, with the title extra as the title; start builds the
 * matching intent.
 */
package com.example.download.plugin.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        // A missing url extra throws NullPointerException from the !!.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("url")!!) })
    }

    companion object {
        fun start(context: Context, url: String, title: String) = context.startActivity(
            Intent(context, WebViewActivity::class.java).putExtra("url", url).putExtra("title", title)
        )
    }
}
