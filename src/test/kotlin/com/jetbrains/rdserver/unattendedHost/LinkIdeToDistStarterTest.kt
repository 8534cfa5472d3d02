/*
 * Runs the linkIdeToDist starter against a temporary IDE home and checks the link it makes and the
 * exit it asks for. Before each test, the home property is pointed at a fresh ide-home folder and
 * the recorded exit request is cleared. After each test the property is removed, so no other test
 * sees this home.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.util.application
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LinkIdeToDistStarterTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var ideHome: Path

  @BeforeEach
  fun setUp() {
    ideHome = Files.createDirectory(dir.resolve("ide-home"))
    // The starter links whatever this property names, here the temporary ide-home folder.
    System.setProperty("ide.home.path", ideHome.toString())
    // Clearing the exit request first means the assertion below sees only the request made by this
    // run.
    application.exitRequest = null
  }

  @AfterEach
  fun tearDown() {
    System.clearProperty("ide.home.path")
  }

  private fun link(dist: Path) = captureOutput {
    (ApplicationStarter.findStarter("linkIdeToDist") as ModernApplicationStarter).start(listOf("linkIdeToDist", dist.toString()))
  }

  @Test
  fun `links the IDE home into a new dist folder, then asks to exit`() {
    val dist = dir.resolve("user/dist")
    link(dist)
    // toRealPath follows the link, so the two paths are equal only if dist/ide-home resolves to
    // the IDE home.
    assertEquals(ideHome.toRealPath(), dist.resolve("ide-home").toRealPath())
    // The starter must also leave its exit request behind, in exactly this recorded form.
    assertEquals(listOf(false, true, false), application.exitRequest)
  }

  @Test
  fun `uses a dist folder that already exists as it is`() {
    val dist = Files.createDirectories(dir.resolve("dist"))
    val kept = Files.createFile(dist.resolve("kept"))
    link(dist)
    // A file already in the dist folder survives, which shows that an existing folder is reused
    // rather than replaced.
    assertTrue(Files.exists(kept))
    assertTrue(Files.isSymbolicLink(dist.resolve("ide-home")))
  }
}
