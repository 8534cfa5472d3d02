// Stand-in for the host IDE's application starters; findStarter reads the <appStarter id=… implementation=…/>
// entries of every META-INF/plugin.xml on the class path, once for each id.
package com.intellij.openapi.application

import com.intellij.ide.CliResult
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

interface ApplicationStarter {
  val isHeadless: Boolean
    get() = true

  /** 1: on the EDT, 2: on the EDT in any modality, 3: off the EDT. */
  val requiredModality: Int
    get() = 1

  fun premain(args: List<String>) {}

  fun main(args: List<String>) {}

  fun canProcessExternalCommandLine(): Boolean = false

  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    throw UnsupportedOperationException("${javaClass.name} does not process command lines")

  companion object {
    /** One instance a registered starter, as the host keeps them: premain and start reach the same one. */
    private val starters = ConcurrentHashMap<String, ApplicationStarter>()

    @JvmStatic
    fun findStarter(id: String): ApplicationStarter? =
      starters[id] ?: createStarter(id)?.let { starters.putIfAbsent(id, it) ?: it }

    private fun createStarter(id: String): ApplicationStarter? {
      val loader = ApplicationStarter::class.java.classLoader
      for (url in loader.getResources("META-INF/plugin.xml")) {
        val entries = url.openStream().use {
          DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).getElementsByTagName("appStarter")
        }
        for (index in 0 until entries.length) {
          val entry = entries.item(index) as Element
          if (entry.getAttribute("id") == id) {
            return Class.forName(entry.getAttribute("implementation"), true, loader)
              .getDeclaredConstructor().newInstance() as ApplicationStarter
          }
        }
      }
      return null
    }
  }
}

abstract class ModernApplicationStarter : ApplicationStarter {
  abstract suspend fun start(args: List<String>)
}
