/*
 * Gives true only for a TCP port that is not a user port; a UDP port or any user port gives false,
 * and the port-forwarding tab leaves out the ports that give true.
 */
package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortProtocol

object ForwardedPortUtil {
  /** A TCP port that the IDE forwards for itself, not one of the user's. */
  fun isNonUserTcpPort(port: ForwardedPort): Boolean {
    return port.protocol == PortProtocol.TCP && !port.isUserPort
  }
}
