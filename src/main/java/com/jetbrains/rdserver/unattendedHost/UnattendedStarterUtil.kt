/*
 * Holds the host's loopback address and listening socket as state shared by the whole process.
 * premain must run first, because hostAddress is lateinit and start throws
 * UninitializedPropertyAccessException without it. start takes the port from a --port option or
 * else from the default, and stores the socket it opens. stripRemoteDevArguments removes the
 * host's own options so the remaining words can go to another starter.
 */
package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.rdserver.ports.PortSpec
import java.net.InetAddress
import java.net.ServerSocket

/** Reads the remote-dev options, which the host takes for itself, and opens the host's listening socket. */
object UnattendedStarterUtil {
  private const val PORT_OPTION = "--port"

  /** The options that the host reads itself, each followed by its value. */
  private val remoteDevOptions = setOf(PORT_OPTION)

  private lateinit var hostAddress: InetAddress

  /** The host's listening socket, once [start] has opened it. */
  var hostSocket: ServerSocket? = null
    private set

  fun stripRemoteDevArguments(args: List<String>): List<String> {
    val result = ArrayList<String>()
    var index = 0
    while (index < args.size) {
      if (args[index] in remoteDevOptions) {
        // An option and the value after it are skipped together: [unattendedHost, --port, 1,
        // showDialog, plugins] becomes [unattendedHost, showDialog, plugins].
        index += 2
      }
      else {
        result.add(args[index++])
      }
    }
    return result
  }

  fun premain() {
    hostAddress = InetAddress.getLoopbackAddress()
  }

  fun start(defaultPort: PortSpec, args: List<String>) {
    val portIndex = args.indexOf(PORT_OPTION)
    val port = if (portIndex >= 0) PortSpec(args[portIndex + 1].toInt()) else defaultPort
    // The socket is bound only to the loopback address set by premain, so it accepts connections
    // from this machine alone.
    val socket = ServerSocket(port.port, 0, hostAddress)
    hostSocket = socket
    println("Unattended host listens on ${hostAddress.hostAddress}:${socket.localPort}")
  }
}
