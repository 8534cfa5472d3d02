// Stand-in for the host IDE's common message bundle.
package com.intellij

object CommonBundle {
  private val messages = mapOf("title.error" to "Error")

  @JvmStatic
  fun message(key: String): String = messages.getValue(key)
}
