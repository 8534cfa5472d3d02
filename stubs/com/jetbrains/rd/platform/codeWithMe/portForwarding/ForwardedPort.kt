// Stand-in for the host platform's port-forwarding API: the forwarded ports, their configurations,
// and the listener that the platform tells of each change of a client's ports.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import javax.swing.Icon

enum class PortProtocol { TCP, UDP }

sealed interface PortConfiguration

/** A host port forwarded to each client, on [clientPortNumber] when one is asked for. */
data class PerClientTcpForwarding(val clientPortNumber: Int? = null) : PortConfiguration

/** A client port forwarded back to the host, on [hostPortNumber] when one is asked for. */
data class PerClientReversedTcpForwarding(val hostPortNumber: Int? = null) : PortConfiguration

/** A host port exposed at a URL, which the platform announces once it is known. */
data object UrlExposure : PortConfiguration

fun isExposedPort(configuration: PortConfiguration): Boolean = configuration is UrlExposure

fun isPerClientReversedForwardedPort(configuration: PortConfiguration): Boolean =
  configuration is PerClientReversedTcpForwarding

/** A forwarded port; [isUserPort] is false for the ports that the IDE forwards for itself. */
class ForwardedPort(
  val name: String?,
  val targetPortNumber: Int,
  val configuration: PortConfiguration,
  val description: String? = null,
  val protocol: PortProtocol = PortProtocol.TCP,
  val isUserPort: Boolean = true,
) {
  override fun toString(): String = "$name:$targetPortNumber"
}

interface PerClientPortListener {
  fun portAdded(session: ClientAppSession, port: ForwardedPort) {}
  fun portRemoved(session: ClientAppSession, port: ForwardedPort) {}
  fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {}
  fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {}
  fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {}
  fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {}
  fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {}
  fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {}
  fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {}
}
