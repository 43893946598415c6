/*
 * Reads the CHANNEL meta-data from the manifest and loads images with Glide.
 */
package com.example.util

import android.content.Context
import android.content.pm.PackageManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.example.download.plugin.PluginApp

object ChannelUtils {
    /** 渠道号：清单中的 meta-data CHANNEL */
    fun getChannel() = PluginApp.app.run {
        // Gives null when there is no meta-data bundle or no CHANNEL key; a numeric value comes
        // back in its string form.
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get("CHANNEL")?.toString()
    }
}

object GlideUtil {
    fun load(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
