// Stand-in for the host IDE's result of a command line: an exit code and an optional message.
package com.intellij.ide

data class CliResult(val exitCode: Int, val message: String?) {
  companion object {
    @JvmField
    val OK = CliResult(0, null)
  }
}
