// Stand-in for the host IDE's application: services made on first request, the IDE home, and an exit
// that is recorded for the launcher, which ends once it is asked for.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManagerEx
import java.util.concurrent.ConcurrentHashMap

class Application : ComponentManagerEx {
  private val services = ConcurrentHashMap<Class<*>, Any>()

  /** The (force, exitConfirmed, restart) flags of the exit asked for; null while the application runs. */
  @Volatile
  var exitRequest: List<Boolean>? = null

  /**
   * Only prints and records the request; unlike the IDE's exit, nothing is shut down.
   */
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    println("Application exits (force=$force, confirmed=$exitConfirmed, restart=$restart)")
    exitRequest = listOf(force, exitConfirmed, restart)
  }

  override suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T =
    serviceClass.cast(services.computeIfAbsent(serviceClass) { it.getDeclaredConstructor().newInstance() })
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication(): Application = application
}

object PathManager {
  /** The IDE home: the system property ide.home.path, else the working directory. */
  @JvmStatic
  fun getHomePath(): String = System.getProperty("ide.home.path") ?: System.getProperty("user.dir")
}
