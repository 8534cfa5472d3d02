// Stand-in for the host platform's state of a forwarded port's server socket.
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

enum class ServerSocketPortState { NotStarted, Listening, Failed, Closed }
