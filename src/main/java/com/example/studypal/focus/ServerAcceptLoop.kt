package com.example.studypal.focus

import java.net.ServerSocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

suspend fun serverAcceptLoop(
    scope: CoroutineScope
)
{
    try
    {
        FocusRemoteServer.serverSocket =
            ServerSocket(FocusRemoteServer.PORT).apply {
                reuseAddress = true
            }

        while (
            scope.isActive &&
            FocusRemoteServer.serverSocket != null &&
            !FocusRemoteServer.serverSocket!!.isClosed
        )
        {
            val clientSocket =
                FocusRemoteServer.serverSocket!!.accept()

            scope.launch(Dispatchers.IO) {
                serverClientHandler(clientSocket)
            }
        }
        // Stopped before the socket was made, so stopServer could not close it
        FocusRemoteServer.serverSocket?.close()
    }
    catch (_: Exception)
    {
        // Any socket failure, including closing the server socket, ends the loop.
    }
}
