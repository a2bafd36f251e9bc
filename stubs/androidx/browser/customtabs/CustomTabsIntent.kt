// Stand-in for androidx.browser:browser's Custom Tabs (Google's Maven only; not served here).
// Only what PolarPaymentBridge calls: launching opens the URL with a plain ACTION_VIEW intent,
// and the toolbar options are kept as extras on it.
package androidx.browser.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri

class CustomTabColorSchemeParams private constructor(val toolbarColor: Int?) {
    class Builder {
        private var toolbarColor: Int? = null
        fun setToolbarColor(color: Int): Builder = apply { toolbarColor = color }
        fun build(): CustomTabColorSchemeParams = CustomTabColorSchemeParams(toolbarColor)
    }
}

class CustomTabsIntent private constructor(val intent: Intent) {

    fun launchUrl(context: Context, url: Uri) {
        intent.data = url
        context.startActivity(intent)
    }

    class Builder {
        private val intent = Intent(Intent.ACTION_VIEW)
        fun setShowTitle(showTitle: Boolean): Builder = apply { intent.putExtra("show_title", showTitle) }
        fun setDefaultColorSchemeParams(params: CustomTabColorSchemeParams): Builder = apply {
            params.toolbarColor?.let { intent.putExtra("toolbar_color", it) }
        }
        fun setUrlBarHidingEnabled(enabled: Boolean): Builder = apply { intent.putExtra("url_bar_hiding", enabled) }
        fun build(): CustomTabsIntent = CustomTabsIntent(intent)
    }
}
