/*
 * Boots an unattended host, then hands control to another application starter picked from the
 * command line. Each entry point first removes the leading argument and strips remote-dev
 * arguments, then treats the first remaining argument as a starter name, falling back to
 * IdeStarter when it is absent or unknown. premain and start both run UnattendedStarterUtil before
 * resolving and calling the delegate.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.DefaultPorts
import com.jetbrains.rdserver.ports.PortSpec
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts the unattended host and delegates to the starter named by the first cleaned argument,
 * falling back to [IdeStarter].
 */
open class UnattendedHostUniversalStarter : ModernApplicationStarter() {
  /**
   * Example: args [cmd, "foo", "a"], with nothing stripped, become ["foo", "a"].
   */
  private fun getCleanedArguments(args: List<String>): List<String> {
    return UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()
  }

  /**
   * The delegate is resolved on each call, so premain and start each look it up separately.
   */
  private fun getDelegateStarter(args: List<String>): ApplicationStarter {
    val explicit = args.getOrNull(0)
    if (explicit != null) {
      ApplicationStarter.findStarter(explicit)?.let { return it }
    }
    return IdeStarter()
  }

  /**
   * This is passed to UnattendedStarterUtil.start, and subclasses can override it.
   */
  open val defaultPort: PortSpec = DefaultPorts.DEFAULT

  override val isHeadless: Boolean = false

  open override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()

    val rdArgs = getCleanedArguments(args)
    val starter = getDelegateStarter(rdArgs)
    starter.premain(rdArgs)
  }

  open suspend fun beforeDelegatingInStart(args: List<String>) {
  }

  open override suspend fun start(args: List<String>) {
    // The host receives the arguments with only the first dropped, so it still sees the remote-dev
    // arguments.
    UnattendedStarterUtil.start(defaultPort, args.drop(1))

    val rdArgs = getCleanedArguments(args)
    // This hook is empty by default and runs after host startup but before the delegate is
    // resolved.
    beforeDelegatingInStart(rdArgs)

    val starter = getDelegateStarter(rdArgs)

    if (starter is ModernApplicationStarter) {
      starter.start(rdArgs)
    }
    else {
      // When requiredModality is 2, main runs on EDT with any modality; when it is 3, main keeps
      // the caller's context; any other value runs it on EDT.
      val context: CoroutineContext = when (starter.requiredModality) {
        2 -> Dispatchers.EDT + ModalityState.any().asContextElement()
        3 -> EmptyCoroutineContext
        else -> Dispatchers.EDT
      }
      withContext(context) {
        starter.main(rdArgs)
      }
    }
  }

  override fun canProcessExternalCommandLine(): Boolean {
    return true
  }

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val rdArgs = getCleanedArguments(args)
    // This suspends until the returned future completes.
    return CommandLineProcessor.processExternalCommandLine(
      rdArgs, currentDirectory
    ).future.await()
  }
}
