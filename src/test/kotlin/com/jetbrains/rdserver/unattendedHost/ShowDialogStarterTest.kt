package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ShowDialogStarterTest {
  private fun show(vararg words: String): Pair<CliResult?, String> {
    var result: CliResult? = null
    val output = captureOutput { result = ShowDialogStarter().processExternalCommandLine(words.toList(), null) }
    return result to output
  }

  @Test
  fun `shows the settings with all configurable groups`() {
    val (result, output) = show("showDialog", "settings")
    assertEquals(CliResult.OK, result)
    // The printed group list shows that project and IDE settings groups both reach the dialog.
    assertEquals("Settings dialog for Default project: Default project settings, IDE settings", output.trim())
  }

  @Test
  fun `shows the plugin manager and disposes it after`() {
    val (result, output) = show("showDialog", "plugins")
    assertEquals(CliResult.OK, result)
    // The disposal line comes after the dialog line, so the plugin UI is disposed once the dialog
    // is done.
    assertEquals(listOf("Plugins dialog for Default project", "Plugins UI disposed"), output.trim().lines())
  }

  @Test
  fun `runs one action of its own for each of the other names`() {
    val outputs = listOf("about", "updates", "help").map {
      val (result, output) = show("showDialog", it)
      assertEquals(CliResult.OK, result)
      assertTrue(output.startsWith("Action run: "), output)
      output
    }
    // Three different outputs prove that about, updates and help each run a different action
    // rather than a shared one.
    assertEquals(3, outputs.toSet().size)
  }

  @Test
  fun `refuses an unknown name with an error dialog`() {
    val (result, output) = show("showDialog", "nope")
    assertEquals(CliResult(1, "Unknown dialog: nope"), result)
    assertEquals("Error dialog: Unknown dialog: nope", output.trim())
  }

  @Test
  fun `refuses a missing name with an error dialog`() {
    val (result, output) = show("showDialog")
    assertEquals(1, result!!.exitCode)
    // Only the prefix is checked, because the text that stands in for a missing name is not fixed
    // by this test.
    assertTrue(result.message!!.startsWith("Unknown dialog: "), result.message)
    assertEquals("Error dialog: ${result.message}", output.trim())
  }
}
