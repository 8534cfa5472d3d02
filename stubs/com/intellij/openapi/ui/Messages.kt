// Stand-in for the host IDE's message dialogs: they print what they show.
package com.intellij.openapi.ui

object Messages {
  @JvmStatic
  fun showErrorDialog(message: String, title: String) {
    println("$title dialog: $message")
  }
}
