// Stand-in for androidx.activity:activity-compose's setContent (Google's Maven only): the renderer stand-in.
// It composes into a headless ImageComposeScene with LocalContext and a SaveableStateRegistry provided.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.snapshots.SnapshotMutableState
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** Holds the headless scene that stands in for the activity's window, and its frame clock. */
class HeadlessComposeHost(
    val scene: ImageComposeScene,
    val registry: SaveableStateRegistry,
) {
    /** Virtual frame time in nanoseconds; advanced by [render]. */
    var frameTimeNanos: Long = 0L
        private set

    /** Renders one frame, advancing the frame clock by [advanceMillis]. */
    fun render(advanceMillis: Long = 16L): org.jetbrains.skia.Image {
        frameTimeNanos += advanceMillis * 1_000_000L
        return scene.render(frameTimeNanos)
    }

    /** Renders frames until nothing is pending (animations, recompositions, layer removals), at most [maxFrames]. */
    fun waitForIdle(maxFrames: Int = 600) {
        var frames = 0
        // Each frame's image is closed at once: Skia's native pixels are freed only then (or by a rare GC).
        while (scene.hasInvalidations() && frames++ < maxFrames) render().close()
    }

    fun close() = scene.close()
}

/** What a Bundle could hold: Serializable values, and mutable states holding such values. */
private fun canBeSaved(value: Any?): Boolean =
    if (value is SnapshotMutableState<*>) canBeSaved(value.value) else value == null || value is java.io.Serializable

/** Coroutine context the recomposer and composition effects run in; replaceable before setContent. */
var headlessComposeCoroutineContext: CoroutineContext = Dispatchers.Main

@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit,
) {
    composeHost?.close()
    val registry = SaveableStateRegistry(restoredComposeState, ::canBeSaved)
    val metrics = resources.displayMetrics
    val activity = this
    val scene = ImageComposeScene(
        width = metrics.widthPixels,
        height = metrics.heightPixels,
        density = Density(metrics.density, resources.configuration.fontScale),
        coroutineContext = headlessComposeCoroutineContext,
    ) {
        CompositionLocalProvider(LocalContext provides activity, LocalSaveableStateRegistry provides registry) {
            content()
        }
    }
    val host = HeadlessComposeHost(scene, registry)
    composeHost = host
    host.render(0L)
}
