/*
 * Sends both a launch and a later command line to one dialog dispatcher that runs on the EDT, with
 * the second word as the dialog name, or null when there is no second word. The dispatcher calls
 * back into invokeAction for the names that stand for an action, and its CliResult is what a later
 * command line gets back.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the dialog named by its second word, `<its id> <dialog name>`, when launched or as a later command line. */
internal class ShowDialogStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    showDialog(args)
  }

  /**
   * Returning true lets the command-line processor pass later command lines to
   * processExternalCommandLine instead of refusing them.
   */
  override fun canProcessExternalCommandLine(): Boolean {
    return true
  }

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    return showDialog(args)
  }

  private suspend fun showDialog(args: List<String>): CliResult = withContext(Dispatchers.EDT) {
    ShowDialogStarterProcessExternalCommandLine(args.getOrNull(1), this@ShowDialogStarter)(this)
  }

  fun invokeAction(actionId: String) {
    ActionManager.getInstance().getAction(actionId).actionPerformed()
  }
}
