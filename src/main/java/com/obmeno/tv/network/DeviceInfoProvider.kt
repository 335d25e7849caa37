package com.obmeno.tv.network

import android.os.Build
import android.webkit.WebView

/** Dados do aparelho e do app que acompanham os pedidos de conta, pareamento e relay. */
object DeviceInfoProvider {

    val info: DeviceInfo by lazy {
        DeviceInfo(
            mac = null,
            wv = runCatching { WebView.getCurrentWebViewPackage()?.versionName }.getOrNull(),
            model = Build.MODEL,
            brand = Build.BRAND,
            os = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            appVer = "0.2.38",
        )
    }
}
