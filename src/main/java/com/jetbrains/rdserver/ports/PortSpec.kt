/*
 * Holds the port number the host listens on; DefaultPorts.DEFAULT supplies 7990 when no port
 * option is given.
 */
package com.jetbrains.rdserver.ports

/** The port that the host listens on. */
data class PortSpec(val port: Int)

object DefaultPorts {
  @JvmField
  val DEFAULT = PortSpec(7990)
}
