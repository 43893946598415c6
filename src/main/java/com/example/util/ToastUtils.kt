/*
 * Shows a short toast with the application context, so no activity is needed.
 */
package com.example.util

import android.widget.Toast
import com.example.download.plugin.PluginApp

object ToastUtils {
    fun show(text: String) = Toast.makeText(PluginApp.app, text, Toast.LENGTH_SHORT).show()
}
