// Stand-in for the host IDE's launcher: starts the starter named by the first word, then hands each line
// of standard input to the command-line processor as a later launch would, printing each result.
package com.intellij.idea

import com.intellij.ide.CommandLineProcessor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.ModernApplicationStarter
import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) = runBlocking {
  val words = args.toList()
  val starter = words.firstOrNull()?.let { ApplicationStarter.findStarter(it) }
                ?: error("Usage: <starter id> [args]; no starter is registered as ${words.firstOrNull()}")
  starter.premain(words)
  if (starter is ModernApplicationStarter) starter.start(words) else starter.main(words)
  while (ApplicationManager.getApplication().exitRequest == null) {
    val line = readlnOrNull() ?: break
    val lineWords = line.split(' ').filter { it.isNotEmpty() }
    println(CommandLineProcessor.processExternalCommandLine(lineWords, System.getProperty("user.dir")).future.await())
  }
}
