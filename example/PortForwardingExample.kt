// Example: does the host's part for the port-forwarding tab, telling an updater of port events of each kind
// and printing the tab's combined list after each.
package com.jetbrains.rdserver.unattendedHost.portForwarding.example

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientReversedTcpForwarding
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientTcpForwarding
import com.jetbrains.rd.platform.codeWithMe.portForwarding.UrlExposure
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingTabState
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingTabStateUpdater

/**
 * Drives one updater with a fixed sequence of port events and prints the tab state's combined list
 * after each. It uses a single session and three ports, one of each configuration kind.
 */
fun main() {
  val state = PortForwardingTabState()
  val updater = PortForwardingTabStateUpdater(Lifetime.Eternal, state)
  // ClientAppSession declares no members, so an empty object is enough. The same session is passed
  // with every event.
  val session = object : ClientAppSession {}
  val web = ForwardedPort("web", 8080, PerClientTcpForwarding(18080))
  val debug = ForwardedPort("debugger", 5005, PerClientReversedTcpForwarding(15005))
  // UrlExposure is the only configuration for which isExposedPort is true, which is why docs is
  // the port given a URL below.
  val docs = ForwardedPort("docs", 8000, UrlExposure)

  fun show(event: String) {
    println("$event:")
    state.allForwardedPorts.forEach { println("  $it") }
  }

  updater.portAdded(session, web)
  show("web added")
  updater.portAdded(session, debug)
  show("debugger added")
  updater.portAdded(session, docs)
  show("docs added")
  // ForwardedPort.name is a val, so the web object keeps "web". Only the updater receives the new
  // name "frontend".
  updater.nameChanged(session, web, "web", "frontend")
  show("web renamed")
  updater.stateChanged(session, web, ServerSocketPortState.Listening)
  show("web listening")
  updater.exposedUrlChanged(session, docs, "https://docs.example.test")
  show("docs exposed")
  updater.becameReadOnly(session, debug, "Managed by the run configuration")
  show("debugger read-only")
  // Web is removed after it was renamed and set to Listening.
  updater.portRemoved(session, web)
  show("web removed")
}
