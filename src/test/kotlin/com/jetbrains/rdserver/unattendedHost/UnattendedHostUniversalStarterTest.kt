/*
 * Checks the unattendedHost starter, which opens the host socket and then hands the words left
 * after removing remote-dev options to the starter they name, or to the IDE starter when none is
 * named. launch finds the starter by its first word and calls premain before start, the order the
 * host needs because start uses the address that premain sets. stopHost closes the socket after
 * each test so that the next test can open its own. Two delegates record in a shared map whether
 * their main ran on the EDT.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.jetbrains.rdserver.ports.PortSpec
import java.awt.EventQueue
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Non-modern delegates that record whether their main ran on the EDT. */
class OffEdtStarter : ApplicationStarter {
  /**
   * The modality test expects a main with this modality to run off the EDT.
   */
  override val requiredModality: Int = 3

  override fun main(args: List<String>) {
    ranOnEdt["offEdt"] = EventQueue.isDispatchThread()
  }
}

class AnyModalityStarter : ApplicationStarter {
  /**
   * The modality test expects a main with this modality to run on the EDT.
   */
  override val requiredModality: Int = 2

  override fun main(args: List<String>) {
    ranOnEdt["anyModality"] = EventQueue.isDispatchThread()
  }
}

/**
 * This map is shared by the whole test class and never cleared, and the modality test compares it
 * as a whole, so any other test writing to it would break that comparison.
 */
val ranOnEdt = HashMap<String, Boolean>()

class UnattendedHostUniversalStarterTest {
  // Binding port 0 lets the system choose a free port; the socket is closed again and only its
  // number is returned.
  private fun freePort(): Int = ServerSocket(0).use { it.localPort }

  /** Starts the starter named by the first word as the launcher does. */
  private fun launch(vararg words: String): String = captureOutput {
    val starter = ApplicationStarter.findStarter(words[0]) as ModernApplicationStarter
    starter.premain(words.toList())
    starter.start(words.toList())
  }

  @AfterEach
  fun stopHost() {
    UnattendedStarterUtil.hostSocket?.close()
  }

  @Test
  fun `starts the host on the given port and runs the named delegate with the cleaned words`() {
    val port = freePort()
    val output = launch("unattendedHost", "--port", "$port", "showDialog", "settings")
    // The host always binds to loopback, so the printed address is 127.0.0.1.
    assertTrue(output.contains("Unattended host listens on 127.0.0.1:$port"), output)
    assertTrue(output.contains("Settings dialog for Default project"), output)
    // A successful connection shows the socket is really listening on that port, not just
    // reported.
    Socket(InetAddress.getLoopbackAddress(), port).close()
  }

  @Test
  fun `runs the IDE starter when no starter is named`() {
    val output = launch("unattendedHost", "--port", "${freePort()}")
    // The empty list shows that no words are left for the IDE starter once the starter name and
    // the --port pair are removed.
    assertTrue(output.contains("IDE started with []"), output)
  }

  @Test
  fun `starts the host on its default port without a port option`() {
    val port = freePort()
    // Overriding defaultPort with a free port keeps this test off 7990 while still exercising the
    // no-option path.
    val starter = object : UnattendedHostUniversalStarter() {
      override val defaultPort = PortSpec(port)
    }
    captureOutput {
      starter.premain(listOf("unattendedHost"))
      starter.start(listOf("unattendedHost"))
    }
    assertEquals(port, UnattendedStarterUtil.hostSocket!!.localPort)
  }

  @Test
  fun `runs a non-modern delegate on or off the EDT as its modality asks`() {
    launch("unattendedHost", "--port", "${freePort()}", "offEdt")
    // Each launch stores a new host socket, so the first one is closed here before the second
    // launch replaces it.
    stopHost()
    launch("unattendedHost", "--port", "${freePort()}", "anyModality")
    assertEquals(mapOf("offEdt" to false, "anyModality" to true), ranOnEdt)
  }

  @Test
  fun `forwards a later command line without its remote-dev options`() {
    var result: CliResult? = null
    val output = captureOutput {
      // The --port pair is stripped before the words reach showDialog, which then shows the
      // plugins dialog and returns OK.
      result = UnattendedHostUniversalStarter()
        .processExternalCommandLine(listOf("unattendedHost", "--port", "1", "showDialog", "plugins"), null)
    }
    assertEquals(CliResult.OK, result)
    assertTrue(output.contains("Plugins dialog"), output)
  }
}
