/*
 * Creates the dist folder named by the second argument, or keeps it if it already exists, and puts
 * a link to the IDE home in it under the home's own folder name, then asks the IDE to exit. The
 * file work runs on the IO dispatcher and the exit request on the EDT, so the exit is only asked
 * for once the link exists.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Links the IDE home into the dist folder given as its one argument, `<its id> <folder>`, then exits the IDE. */
internal class LinkIdeToDistStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    val ideHome = Path.of(PathManager.getHomePath()).toAbsolutePath()
    withContext(Dispatchers.IO) {
      val dist = CreateDirectories(Path.of(args[1]))(this)
      CreateSymlink(dist.resolve(ideHome.fileName), ideHome)(this)
    }
    withContext(Dispatchers.EDT) {
      ExitApplication()(this)
    }
  }
}
