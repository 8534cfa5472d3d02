/*
 * Drives PortForwardingTabStateUpdater with port events for a direct web port, a reversed debugger
 * port and an exposed docs port, then inspects the rows it leaves in PortForwardingTabState. The
 * tests pin down which ports become rows, the kind and order of row for each forwarding, and that
 * each change lands only on the matching row. They also check that events for a port with no row
 * are logged through java.util.logging and leave the rows untouched.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientReversedTcpForwarding
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientTcpForwarding
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortProtocol
import com.jetbrains.rd.platform.codeWithMe.portForwarding.UrlExposure
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.swing.ImageIcon
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PortForwardingTabStateUpdaterTest {
  private val session = object : ClientAppSession {}
  private val state = PortForwardingTabState()
  private val updater = PortForwardingTabStateUpdater(Lifetime.Eternal, state)
  private val web = ForwardedPort("web", 8080, PerClientTcpForwarding(18080))
  /**
   * Without a host port, the debugger's reverse row gets an empty local value from the factory.
   */
  private val debugger = ForwardedPort("debugger", 5005, PerClientReversedTcpForwarding())
  private val docs = ForwardedPort("docs", 8000, UrlExposure)

  @Test
  fun `adds each port once, as a row of its kind`() {
    // web is added twice but only three rows result, so a second portAdded for the same port adds
    // no row.
    listOf(web, debugger, docs, web).forEach { updater.portAdded(session, it) }
    assertInstanceOf(ForwardedReversePortUiData::class.java, state.allForwardedPorts[0])
    assertInstanceOf(ForwardedDirectPortUiData::class.java, state.allForwardedPorts[1])
    assertInstanceOf(ForwardedExposedPortUiData::class.java, state.allForwardedPorts[2])
    // debugger comes first even though web was added first, because reverse rows lead the combined
    // list.
    assertEquals(listOf("debugger", "web", "docs"), state.allForwardedPorts.map { it.name })
    // The direct row's local value is the client port 18080, not the target 8080.
    assertEquals("18080", state.directForwardPorts[0].localPortValueProperty.value)
  }

  @Test
  fun `adds nothing while saving`() {
    // While the state is saving, portAdded leaves the rows alone.
    state.isSaving = true
    updater.portAdded(session, web)
    assertTrue(state.allForwardedPorts.isEmpty())
  }

  @Test
  fun `ignores the IDE's own TCP ports`() {
    // A TCP port that is not a user port is left out, matching ForwardedPortUtil.isNonUserTcpPort.
    updater.portAdded(session, ForwardedPort("internal", 9000, PerClientTcpForwarding(), isUserPort = false))
    // A UDP port is kept even when it is not a user port, so only 9001 appears below.
    updater.portAdded(session, ForwardedPort("internal", 9001, PerClientTcpForwarding(), protocol = PortProtocol.UDP, isUserPort = false))
    assertEquals(listOf("9001"), state.allForwardedPorts.map { it.remotePortValueProperty.value })
  }

  @Test
  fun `applies each change to the port's own row`() {
    listOf(web, debugger, docs).forEach { updater.portAdded(session, it) }
    val icon = ImageIcon()
    updater.nameChanged(session, web, "web", "frontend")
    updater.descriptionChanged(session, web, null, "the shop")
    updater.iconChanged(session, web, null, icon)
    // A change to a null icon leaves the earlier icon on the row, as the assertion below expects.
    updater.iconChanged(session, web, icon, null)
    updater.tooltipChanged(session, web, null, "forwarded")
    updater.stateChanged(session, web, ServerSocketPortState.Listening)
    // Marking the debugger read-only also puts the reason into its tooltip, while web's row stays
    // writable.
    updater.becameReadOnly(session, debugger, "managed")
    // For an exposed row, the URL becomes the local value.
    updater.exposedUrlChanged(session, docs, "https://docs.test")

    // The destructuring relies on the combined order: reverse, then direct, then exposed.
    val (reverseRow, directRow, exposedRow) = state.allForwardedPorts
    assertEquals("frontend", directRow.name)
    assertEquals("the shop", directRow.descriptionProperty.value)
    assertEquals(icon, directRow.statusProperty.icon.value)
    assertEquals("forwarded", directRow.tooltipProperty.value)
    assertEquals(ServerSocketPortState.Listening, directRow.statusProperty.state.value)
    assertEquals(false, directRow.isReadOnlyProperty.value)
    assertEquals(true, reverseRow.isReadOnlyProperty.value)
    assertEquals("managed", reverseRow.tooltipProperty.value)
    assertEquals("https://docs.test", exposedRow.localPortValueProperty.value)
    // Renaming web leaves the debugger's name as it was, so a change touches only its own port's
    // row.
    assertEquals("debugger", reverseRow.name)
  }

  @Test
  fun `removes the port's row`() {
    listOf(web, debugger).forEach { updater.portAdded(session, it) }
    updater.portRemoved(session, web)
    assertEquals(listOf("debugger"), state.allForwardedPorts.map { it.name })
  }

  @Test
  fun `logs an unknown port's removal or read-only change and leaves the rows alone`() {
    val records = ArrayList<LogRecord>()
    // The updater logs through the logger named after its companion object's class, whose binary
    // name ends in $Companion.
    val logger = Logger.getLogger(PortForwardingTabStateUpdater::class.java.name + "\$Companion")
    val handler = object : Handler() {
      override fun publish(record: LogRecord) {
        records.add(record)
      }

      override fun flush() {}

      override fun close() {}
    }
    updater.portAdded(session, debugger)
    // The handler is attached after portAdded, so only the two calls for the unknown port are
    // counted.
    logger.addHandler(handler)
    try {
      updater.portRemoved(session, web)
      updater.becameReadOnly(session, web, "managed")
    }
    finally {
      logger.removeHandler(handler)
    }
    // each call logs its lookup, then a line of its own on the unknown port
    assertEquals(4, records.size)
    // LogRecord.message is the raw message before any parameters are filled in, so records that
    // differ only in their parameters count as one text here; the four records must give exactly
    // three distinct texts.
    assertEquals(3, records.map { it.message }.toSet().size)
    assertEquals(listOf("debugger"), state.allForwardedPorts.map { it.name })
    // The unknown port's read-only change does not spill onto the one real row.
    assertEquals(false, state.allForwardedPorts[0].isReadOnlyProperty.value)
  }
}
