/*
 * Checks PortForwardingTabState's bookkeeping. Rows are sorted by their class into reverse, direct
 * and exposed lists, and the combined list always lists reverse rows first, then direct, then
 * exposed, whatever order they were added in. Rows are built with null ports because only their
 * class matters here.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PortForwardingTabStateTest {
  private val state = PortForwardingTabState()
  private val direct = ForwardedDirectPortUiData(null, "1")
  private val reverse = ForwardedReversePortUiData(null, "2")
  private val exposed = ForwardedExposedPortUiData(null, "3")

  @Test
  fun `keeps each kind in its own list and the combined list in step`() {
    state.addForwardedPorts(listOf(exposed, direct, reverse))
    assertEquals(listOf(reverse), state.reverseForwardPorts)
    assertEquals(listOf(direct), state.directForwardPorts)
    assertEquals(listOf(exposed), state.exposedPorts)
    // Although the rows were added as exposed, direct, reverse, the combined list follows the
    // fixed kind order.
    assertEquals(listOf(reverse, direct, exposed), state.allForwardedPorts)

    state.removeForwardedPort(direct)
    assertEquals(listOf(reverse, exposed), state.allForwardedPorts)
  }

  @Test
  fun `removes by combined index across the lists`() {
    state.addForwardedPorts(listOf(reverse, direct, exposed))
    // The index counts across the combined list: index 2 is the exposed row, and after removing it
    // the direct row is at 1.
    assertEquals(exposed, state.removeForwardedPortAt(2))
    assertEquals(direct, state.removeForwardedPortAt(1))
    // With one row left, index 1 is past the end and gives null instead of throwing.
    assertNull(state.removeForwardedPortAt(1))
    assertEquals(listOf(reverse), state.allForwardedPorts)
  }

  @Test
  fun `refuses an unknown kind`() {
    // A row of none of the three kinds cannot be sorted into any list and is refused with
    // IllegalStateException.
    assertThrows<IllegalStateException> { state.addForwardedPort(object : ForwardedPortUiData(null, "") {}) }
  }
}
