package com.example.studypal.focus

import java.net.Socket

suspend fun serverClientHandler(
    clientSocket: Socket
) = FocusRemoteServer.handleClientRequest(
    clientSocket
)
