// Stand-in for the Android-only part of Compose UI: the composition local holding the Context.
package androidx.compose.ui.platform

import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<android.content.Context> {
    error("CompositionLocal LocalContext not present")
}
