/*
 * Turns a forwarded port into a row of its kind. A reversed per-client forwarding becomes a
 * reverse row showing its host port, a per-client forwarding becomes a direct row showing its
 * client port, and URL exposure becomes an exposed row whose URL starts empty. A missing port
 * number is shown as an empty string, so a configuration of 18080 shows as "18080" and a null one
 * as "".
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientReversedTcpForwarding
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientTcpForwarding
import com.jetbrains.rd.platform.codeWithMe.portForwarding.UrlExposure
import com.jetbrains.rd.util.lifetime.Lifetime

object ForwardPortUiDataFactory {
  fun createUiDataFromForwardedPort(lifetime: Lifetime, port: ForwardedPort): ForwardedPortUiData {
    return when (val configuration = port.configuration) {
      is PerClientReversedTcpForwarding -> ForwardedReversePortUiData(port, configuration.hostPortNumber?.toString() ?: "")
      is UrlExposure -> ForwardedExposedPortUiData(port, "")
      is PerClientTcpForwarding -> ForwardedDirectPortUiData(port, configuration.clientPortNumber?.toString() ?: "")
    }
  }
}
