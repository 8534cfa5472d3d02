// Stand-in for the host IDE's own starter, which opens the IDE: this one prints that it ran.
package com.intellij.idea

import com.intellij.openapi.application.ApplicationStarter

open class IdeStarter : ApplicationStarter {
  override fun main(args: List<String>) {
    println("IDE started with $args")
  }
}
