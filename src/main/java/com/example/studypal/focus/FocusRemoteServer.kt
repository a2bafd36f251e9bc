/*
 * Serves a small HTTP interface on the local network so a parent's browser can watch and drive the
 * focus timer. startServer saves the application context and launches serverAcceptLoop on an IO
 * coroutine. Each connection goes to handleClientRequest, which reads only the request line,
 * checks the pairing key for the four control paths, switches to the main thread for the timer
 * calls and replies through sendHttpResponse. getParentControlUrl builds the address and key that
 * the app shows. The dashboard page carries that key into its control requests and polls
 * /api/status every 1.5 seconds.
 */
package com.example.studypal.focus

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The socket, job and context fields are shared between the callers of startServer/stopServer and
 * the IO coroutines. pairingKey is made once, when the object is first initialized, so the URL
 * stays the same for the life of the process. It is 12 lowercase hex digits taken from the low 48
 * bits of a random long: a masked value of 0xabc gives "000000000abc".
 */
object FocusRemoteServer {

    internal const val PORT = 8888
    internal var serverSocket: ServerSocket? = null
    private var serverJob: Job? = null
    private var appContext: Context? = null

    // Pairing key: only the parent who opens the URL shown in the app may drive the timer
    private val pairingKey = String.format("%012x", SecureRandom().nextLong() and 0xFFFFFFFFFFFFL)
    private val controlPaths = setOf("/api/start", "/api/pause", "/api/resume", "/api/stop")

    fun getLocalIpAddress(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val intf = interfaces.nextElement()
                val addrs = intf.inetAddresses
                while (addrs.hasMoreElements()) {
                    val addr = addrs.nextElement()
                    if (!addr.isLoopbackAddress && addr is Inet4Address) {
                        val ipAddress = addr.hostAddress ?: ""
                        // We want to pick up private network IPs (e.g. 192.168.x.x)
                        if (ipAddress.startsWith("192.") || ipAddress.startsWith("10.") || ipAddress.startsWith("172.")) {
                            return ipAddress
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Default to standard loopback if anything fails
        }
        return "127.0.0.1"
    }

    fun getParentControlUrl(): String {
        val ip = getLocalIpAddress()
        return "http://$ip:$PORT/?key=$pairingKey"
    }

    fun startServer(context: Context) {
        // A finished or cancelled job falls through, so a call after the loop ends starts a fresh
        // one. While the job is active the call is ignored and appContext is not replaced.
        if (serverJob != null && serverJob?.isActive == true) return
        // Only the application context is kept, so the long-lived singleton holds no Activity.
        appContext = context.applicationContext
        
        // Each client is served on its own coroutine, so one slow client doesn't stall the others
        serverJob = CoroutineScope(Dispatchers.IO).launch {
            serverAcceptLoop(this)
        }
    }

    fun stopServer() {
        // The socket is closed first because a thread blocked in ServerSocket.accept is not
        // interrupted by coroutine cancellation alone. Close errors are ignored so that the cancel
        // and the resets still run.
        try {
            serverSocket?.close()
        } catch (e: Exception) {}
        serverJob?.cancel()
        // Clearing both fields lets startServer's guard pass on the next call.
        serverJob = null
        serverSocket = null
    }

    /**
     * Handles exactly one request per connection; use closes the socket whether the block ends by
     * return or by exception.
     */
    internal suspend fun handleClientRequest(clientSocket: Socket) {
        try {
            clientSocket.use { socket ->
                // A client that sends no request line is dropped instead of holding its thread
                socket.soTimeout = 5_000
                val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
                val writer = PrintWriter(socket.getOutputStream(), true)

                // Only the request line is read: headers and any body are never consumed, and the
                // method token is ignored, so GET and POST behave the same. A readLine timeout
                // throws and ends in the catch below.
                val requestLine = reader.readLine() ?: return
                val parts = requestLine.split(" ")
                if (parts.size < 2) return

                // For "POST /api/start?key=abc&minutes=30 HTTP/1.1", rawPath is
                // "/api/start?key=abc&minutes=30", path is "/api/start" and queryString is
                // "key=abc&minutes=30".
                val rawPath = parts[1]
                val path = if (rawPath.contains("?")) rawPath.substringBefore("?") else rawPath
                val queryString = if (rawPath.contains("?")) rawPath.substringAfter("?") else ""
                val params = parseQueryParams(queryString)
                // The key is compared only for the four control paths, so /api/status and the
                // dashboard page answer without it. A missing key yields null, which never equals
                // the key string.
                if (path in controlPaths && params["key"] != pairingKey) {
                    sendHttpResponse(writer, "application/json", "{\"status\":\"denied\",\"message\":\"Open the link shown in the app\"}", "403 Forbidden")
                    return
                }

                // Any path not matched here, including "/", gets the dashboard HTML.
                when (path) {
                    "/api/status" -> {
                        sendHttpResponse(writer, "application/json", buildStatusJson())
                    }
                    "/api/start" -> {
                        val ctx = appContext
                        if (ctx != null) {
                            // Defaults apply per parameter. A missing subject becomes "Algebra 1",
                            // and minutes that are missing or not an integer (such as "30m")
                            // become 50. Any integer, including zero or a negative value, is
                            // passed on as given.
                            val subject = params["subject"] ?: "Algebra 1"
                            val minsStr = params["minutes"] ?: "50"
                            val mins = minsStr.toIntOrNull() ?: 50
                            // The timer calls run on the main thread, and this coroutine waits for
                            // them to finish before it writes the reply.
                            withContext(Dispatchers.Main) {
                                startTimerRequest(ctx, subject, mins)
                            }
                        }
                        sendHttpResponse(writer, "application/json", "{\"status\":\"started\",\"message\":\"Focus started by parent remotely\"}")
                    }
                    "/api/pause" -> {
                        val ctx = appContext
                        if (ctx != null) {
                            withContext(Dispatchers.Main) {
                                pauseOrResumeIfRunning(ctx)
                            }
                        }
                        sendHttpResponse(writer, "application/json", "{\"status\":\"paused\",\"message\":\"Focus paused by parent remotely\"}")
                    }
                    "/api/resume" -> {
                        val ctx = appContext
                        if (ctx != null) {
                            withContext(Dispatchers.Main) {
                                pauseOrResumeIfPaused(ctx)
                            }
                        }
                        sendHttpResponse(writer, "application/json", "{\"status\":\"resumed\",\"message\":\"Focus resumed by parent remotely\"}")
                    }
                    "/api/stop" -> {
                        val ctx = appContext
                        if (ctx != null) {
                            withContext(Dispatchers.Main) {
                                stopTimerRequest(ctx)
                            }
                        }
                        sendHttpResponse(writer, "application/json", "{\"status\":\"stopped\",\"message\":\"Focus ended by parent remotely\"}")
                    }
                    else -> {
                        sendHttpResponse(writer, "text/html; charset=utf-8", buildParentHtmlDashboard())
                    }
                }
            }
        } catch (e: Exception) {
            // Client disconnected or sent a malformed request
        }
    }

    /**
     * Splits on "&" and then on "=", URL-decoding both name and value, so "subject=Social+Studies"
     * becomes "Social Studies". Only the text between the first and second "=" is kept as the
     * value, and a name with no "=" maps to "". A repeated name keeps its last value because
     * associate overwrites earlier ones. A malformed percent escape makes URLDecoder throw;
     * handleClientRequest catches this and closes the connection without a reply.
     */
    private fun parseQueryParams(query: String): Map<String, String> {
        if (query.isEmpty()) return emptyMap()
        return query.split("&").mapNotNull {
            val kv = it.split("=")
            if (kv.isNotEmpty()) kv[0] to (if (kv.size > 1) URLDecoder.decode(kv[1], "UTF-8") else "") else null
        }.associate { (k, v) -> URLDecoder.decode(k, "UTF-8") to v }
    }

    /**
     * Reads the current value of each FocusSessionController property and builds the JSON text by
     * hand.
     */
    private fun buildStatusJson(): String {
        val secs = FocusSessionController.secondsLeft.value
        val total = FocusSessionController.totalSeconds.value
        val running = FocusSessionController.isRunning.value
        // Backslashes are escaped before quotes; in the other order, the backslash added for a
        // quote would be doubled again. A subject of a"b comes out as a\"b.
        val subject = FocusSessionController.currentSubject.value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
        val shield = FocusSessionController.isShieldEnabled.value

        // secs of 125 gives mm 2 and ss 5, so "02:05". Minutes are not capped, so 6000 seconds
        // gives "100:00".
        val mm = secs / 60
        val ss = secs % 60
        val timeStr = String.format("%02d:%02d", mm, ss)

        return """{
            "status": "ok",
            "subject": "$subject",
            "isRunning": $running,
            "secondsLeft": $secs,
            "totalSeconds": $total,
            "timeFormatted": "$timeStr",
            "shieldEnabled": $shield
        }""".trimIndent()
    }

    /**
     * Writes a minimal HTTP/1.1 response with CRLF line endings. status defaults to "200 OK"; only
     * the key check passes "403 Forbidden".
     */
    private fun sendHttpResponse(writer: PrintWriter, contentType: String, content: String, status: String = "200 OK") {
        // Content-Length counts UTF-8 bytes rather than characters, because the dashboard's emoji
        // take several bytes each. A character count would make the browser cut the body short.
        val bytes = content.toByteArray(Charsets.UTF_8)
        writer.print("HTTP/1.1 $status\r\n")
        writer.print("Content-Type: $contentType\r\n")
        writer.print("Content-Length: ${bytes.size}\r\n")
        writer.print("Access-Control-Allow-Origin: *\r\n")
        // Matches handleClientRequest closing the socket after a single response, so the browser
        // does not wait for more on this connection.
        writer.print("Connection: close\r\n")
        writer.print("\r\n")
        writer.print(content)
        // The writer auto-flushes only on println, so the print calls above stay buffered until
        // this flush.
        writer.flush()
    }

    /**
     * The page polls /api/status every 1500 ms and redraws the subject, time and running state.
     * Each button POSTs to a control path, using the URL-encoded key from the page's own ?key=
     * query, and refreshes the status when the reply arrives. A page opened without a key sends an
     * empty one, so its control calls get 403. "Algebra 1" in the markup shows only until the
     * first status reply.
     */
    private fun buildParentHtmlDashboard(): String {
        return """
<!DOCTYPE html>
<html lang="en">
<head>
    <meta charset="UTF-8">
    <meta name="viewport" content="width=device-width, initial-scale=1.0">
    <title>StudyPal Parent Remote Control</title>
    <style>
        * { box-sizing: border-box; margin: 0; padding: 0; font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif; }
        body { background: #0F172A; color: #F8FAFC; display: flex; justify-content: center; align-items: center; min-height: 100vh; padding: 16px; }
        .card { background: #1E293B; border-radius: 24px; max-width: 420px; width: 100%; padding: 28px; box-shadow: 0 10px 30px rgba(0,0,0,0.5); border: 1px solid #334155; }
        .header { text-align: center; margin-bottom: 24px; }
        .header h1 { font-size: 22px; font-weight: 800; color: #38BDF8; margin-bottom: 4px; }
        .header p { font-size: 13px; color: #94A3B8; }
        .timer-box { background: #0F172A; border-radius: 20px; padding: 24px; text-align: center; margin-bottom: 24px; border: 1px solid #334155; }
        .subject-pill { display: inline-block; background: rgba(56, 189, 248, 0.15); color: #38BDF8; font-weight: 700; font-size: 13px; padding: 6px 14px; border-radius: 12px; margin-bottom: 12px; }
        .digits { font-size: 54px; font-weight: 900; letter-spacing: -1px; color: #F8FAFC; }
        .status-pill { font-size: 12px; font-weight: 700; margin-top: 8px; }
        .active { color: #4ADE80; }
        .paused { color: #FBBF24; }
        .btn-grid { display: grid; grid-template-columns: 1fr 1fr; gap: 12px; margin-bottom: 16px; }
        button { background: #38BDF8; color: #0F172A; border: none; padding: 14px; border-radius: 14px; font-weight: 800; font-size: 14px; cursor: pointer; transition: all 0.2s; }
        button:hover { opacity: 0.9; transform: translateY(-1px); }
        .btn-pause { background: #FBBF24; }
        .btn-resume { background: #4ADE80; }
        .btn-stop { background: #EF4444; color: #FFF; grid-column: span 2; }
        .btn-math { background: #6366F1; color: #FFF; grid-column: span 2; }
        .shield-banner { background: rgba(16, 185, 129, 0.1); border: 1px solid #10B981; border-radius: 14px; padding: 12px; text-align: center; font-size: 12px; color: #6EE7B7; margin-bottom: 20px; }
        .footer { text-align: center; font-size: 11px; color: #64748B; margin-top: 14px; }
    </style>
</head>
<body>
    <div class="card">
        <div class="header">
            <h1>🛡️ StudyPal Parent Control</h1>
            <p>Connected via Local Wi-Fi</p>
        </div>

        <div class="shield-banner" id="shieldStatus">
            🛡️ Extreme Focus Shield: Calls & Alarms Muted
        </div>

        <div class="timer-box">
            <div class="subject-pill" id="subjectName">Algebra 1</div>
            <div class="digits" id="timerDigits">--:--</div>
            <div class="status-pill" id="runStatus">Checking child status...</div>
        </div>

        <div class="btn-grid">
            <button class="btn-pause" onclick="sendCommand('pause')">⏸️ Pause</button>
            <button class="btn-resume" onclick="sendCommand('resume')">▶️ Resume</button>
            <button class="btn-math" onclick="startFocus('Mathematics', 50)">📐 Start 50m Math Focus</button>
            <button class="btn-stop" onclick="sendCommand('stop')">⏹️ Stop Study Session</button>
        </div>

        <div class="footer">Bluebird Apps Ltd. • StudyPal Global V24.5</div>
    </div>

    <script>
        function fetchStatus() {
            fetch('/api/status')
                .then(r => r.json())
                .then(data => {
                    document.getElementById('subjectName').innerText = data.subject;
                    document.getElementById('timerDigits').innerText = data.timeFormatted;
                    const statusEl = document.getElementById('runStatus');
                    if (data.isRunning) {
                        statusEl.innerText = '🟢 Focus Active (Display Off)';
                        statusEl.className = 'status-pill active';
                    } else {
                        statusEl.innerText = '🟡 Paused / Idle (Audio Normal)';
                        statusEl.className = 'status-pill paused';
                    }
                }).catch(_ => {});
        }

        const key = encodeURIComponent(new URLSearchParams(location.search).get('key') || '');

        function sendCommand(cmd) {
            fetch('/api/' + cmd + '?key=' + key, { method: 'POST' }).then(_ => fetchStatus());
        }

        function startFocus(subject, mins) {
            fetch('/api/start?key=' + key + '&subject=' + encodeURIComponent(subject) + '&minutes=' + mins, { method: 'POST' })
                .then(_ => fetchStatus());
        }

        setInterval(fetchStatus, 1500);
        fetchStatus();
    </script>
</body>
</html>
        """.trimIndent()
    }
}
