// Stand-in for androidx.activity's ComponentActivity (its Android build is on Google's Maven only).
// A plain Activity that owns the headless Compose host made by [androidx.activity.compose.setContent],
// and, like the real one, saves and restores the content's rememberSaveable state across a recreation.
package androidx.activity

import android.os.Bundle

open class ComponentActivity : android.app.Activity() {
    /** Headless Compose host set by [androidx.activity.compose.setContent]; tests reach the scene through it. */
    var composeHost: androidx.activity.compose.HeadlessComposeHost? = null

    /** rememberSaveable values saved by the previous instance of this activity, if it was recreated. */
    var restoredComposeState: Map<String, List<Any?>>? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        restoredComposeState = savedInstanceState?.getSerializable(COMPOSE_STATE_KEY) as? Map<String, List<Any?>>
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        composeHost?.registry?.performSave()?.let { saved ->
            outState.putSerializable(COMPOSE_STATE_KEY, HashMap(saved.mapValues { ArrayList(it.value) }))
        }
    }

    override fun onDestroy() {
        composeHost?.close()
        composeHost = null
        super.onDestroy()
    }

    private companion object {
        const val COMPOSE_STATE_KEY = "androidx.activity.compose.saved_state"
    }
}
