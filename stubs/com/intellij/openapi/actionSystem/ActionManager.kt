// Stand-in for the host IDE's actions: each action id names a plain action that prints that it ran.
package com.intellij.openapi.actionSystem

class AnAction(val id: String) {
  fun actionPerformed() {
    println("Action run: $id")
  }
}

class ActionManager {
  /**
   * Never null here; the IDE gives null for an id that is not registered.
   */
  fun getAction(actionId: String): AnAction = AnAction(actionId)

  companion object {
    @JvmStatic
    fun getInstance(): ActionManager = ActionManager()
  }
}
