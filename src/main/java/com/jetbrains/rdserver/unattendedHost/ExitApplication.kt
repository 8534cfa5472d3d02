/*
 * Shuts down the running platform application without a restart when invoked from a coroutine.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager

import kotlinx.coroutines.CoroutineScope

internal class ExitApplication() {
  suspend operator fun invoke(scope: CoroutineScope) {
    // not forced, already confirmed, no restart
    ApplicationManager.getApplication().exit(false, true, false)
  }
}
