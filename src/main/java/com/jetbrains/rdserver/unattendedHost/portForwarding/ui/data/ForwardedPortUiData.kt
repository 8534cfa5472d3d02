/*
 * Models one row of the port-forwarding tab as a set of observable properties seeded from a
 * forwarded port. The three subclasses only mark which kind of forwarding the row shows, and the
 * tab state sorts rows by that class. A null port gives an empty name, description and remote
 * value. The status, tooltip and read-only flag start as null, null and false, and later changes
 * arrive by setting the properties, as updateStateDependentData does for the socket state.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

/** The status column of a row: the icon and the state of the port's server socket. */
class ForwardedPortStatus {
  val icon: Property<Icon?> = Property(null)
  val state: Property<ServerSocketPortState?> = Property(null)
}

/** A row of the port-forwarding tab; the remote port is the forwarded port's target, the local one its other end. */
abstract class ForwardedPortUiData(port: ForwardedPort?, localPortValue: String) {
  val forwardedPortProperty: Property<ForwardedPort?> = Property(port)
  val nameProperty: Property<String> = Property(port?.name ?: "")
  val descriptionProperty: Property<String> = Property(port?.description ?: "")
  val statusProperty: ForwardedPortStatus = ForwardedPortStatus()
  val tooltipProperty: Property<String?> = Property(null)
  val isReadOnlyProperty: Property<Boolean> = Property(false)
  val localPortValueProperty: Property<String> = Property(localPortValue)
  /**
   * The remote value is the port's target number as text, so a target of 8080 shows as "8080",
   * while the local value is whatever text the factory passed in.
   */
  val remotePortValueProperty: Property<String> = Property(port?.targetPortNumber?.toString() ?: "")

  val name: String
    get() = nameProperty.value

  fun updateStateDependentData(state: ServerSocketPortState) {
    statusProperty.state.set(state)
  }

  override fun toString(): String {
    // The local value, remote value, read-only flag and tooltip are printed as the Property
    // objects themselves, not their values, so this text depends on Property's own toString.
    return "${javaClass.simpleName}($name, local=$localPortValueProperty, remote=$remotePortValueProperty, " +
           "state=${statusProperty.state}, readOnly=$isReadOnlyProperty, tooltip=$tooltipProperty)"
  }
}

class ForwardedDirectPortUiData(port: ForwardedPort?, localPortValue: String) : ForwardedPortUiData(port, localPortValue)

class ForwardedReversePortUiData(port: ForwardedPort?, localPortValue: String) : ForwardedPortUiData(port, localPortValue)

/** An exposed port; its local value is the URL it is exposed at. */
class ForwardedExposedPortUiData(port: ForwardedPort?, url: String) : ForwardedPortUiData(port, url)
