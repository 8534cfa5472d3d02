/*
 * Swaps System.out for an autoflushing in-memory stream, runs the suspending block to completion
 * with runBlocking and returns everything it printed; the finally block restores the old stream
 * even when the block throws.
 */
package com.jetbrains.rdserver.unattendedHost

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking

/** Runs [block] and returns what it printed, the host stand-in's dialogs and actions included. */
fun captureOutput(block: suspend () -> Unit): String {
  val original = System.out
  val buffer = ByteArrayOutputStream()
  System.setOut(PrintStream(buffer, true))
  try {
    runBlocking { block() }
  }
  finally {
    System.setOut(original)
  }
  return buffer.toString()
}
