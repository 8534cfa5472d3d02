// Stand-in for the host IDE's processor of later command lines: hands the words to the starter named by the first one.
package com.intellij.ide

import com.intellij.openapi.application.ApplicationStarter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CommandLineProcessorResult(val future: Deferred<CliResult>)

object CommandLineProcessor {
  @JvmStatic
  fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult {
    val starter = args.firstOrNull()?.let { ApplicationStarter.findStarter(it) }
    val future = CoroutineScope(Dispatchers.Default).async {
      if (starter != null && starter.canProcessExternalCommandLine()) {
        starter.processExternalCommandLine(args, currentDirectory)
      }
      else {
        CliResult(1, "No starter can process: ${args.joinToString(" ")}")
      }
    }
    return CommandLineProcessorResult(future)
  }
}
