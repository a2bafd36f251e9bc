package com.example.studypal.focus

import android.app.NotificationManager
import android.os.Looper
import com.example.studypal.FocusServiceRunner
import com.example.studypal.existsText
import com.example.studypal.launchMain
import com.example.studypal.tapText
import java.net.Socket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class FocusRemoteServerTest {

    private val services = FocusServiceRunner()

    @After
    fun stopServer() = FocusRemoteServer.stopServer()

    /** One GET to the server on 127.0.0.1, while the main looper runs what the server hands it. */
    private fun get(path: String): String {
        val reply = CompletableFuture.supplyAsync {
            Socket("127.0.0.1", 8888).use { socket ->
                socket.soTimeout = 10_000
                socket.getOutputStream().write("GET $path HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".toByteArray())
                socket.getInputStream().readBytes().toString(Charsets.UTF_8)
            }
        }
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (!reply.isDone && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        val text = reply.get(1, TimeUnit.SECONDS)

        services.deliver()
        return text
    }

    private fun startSessionInTheApp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        val (_, host) = launchMain()
        host.tapText("▶")
        services.deliver()
        assertTrue(host.existsText("Open on parent device: ${FocusRemoteServer.getParentControlUrl()}"))
        repeat(200) {
            if (FocusRemoteServer.serverSocket?.isBound == true) return
            Thread.sleep(10)
        }
    }

    @Test
    fun parentDrivesTheAppsTimerOverHttp() {
        startSessionInTheApp()
        // A client that connects and sends nothing doesn't stall the others, and is dropped in time
        Socket("127.0.0.1", 8888).use { idle ->
            idle.soTimeout = 10_000
            assertTrue(get("/").contains("StudyPal Parent Control"))
            assertEquals(-1, idle.getInputStream().read())
        }
        assertTrue(get("/api/status").contains("\"isRunning\": true"))

        // Only the link shown in the app, with its pairing key, drives the timer
        val key = FocusRemoteServer.getParentControlUrl().substringAfter("?")
        assertTrue(get("/api/stop").startsWith("HTTP/1.1 403"))
        assertTrue(get("/api/pause?key=wrong").startsWith("HTTP/1.1 403"))
        assertTrue(FocusSessionController.isRunning.value)

        get("/api/start?subject=Biology&minutes=20&$key")
        assertEquals("Biology", FocusSessionController.currentSubject.value)
        assertEquals(20 * 60, FocusSessionController.totalSeconds.value)
        assertTrue(get("/api/status").contains("\"subject\": \"Biology\""))

        get("/api/pause?$key")
        assertFalse(FocusSessionController.isRunning.value)
        get("/api/resume?$key")
        assertTrue(FocusSessionController.isRunning.value)
        assertTrue(FocusDistractionManager.isFocusActive.value)
        get("/api/stop?$key")
        assertFalse(FocusDistractionManager.isFocusActive.value)
        assertFalse(FocusDistractionManager.lastCompletedSession.value!!.completedNormally)

        get("/api/start?subject=Biology&minutes=abc&$key")
        assertEquals(50 * 60, FocusSessionController.totalSeconds.value)
    }
}
