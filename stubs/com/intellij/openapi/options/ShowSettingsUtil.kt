// Stand-in for the host IDE's settings dialogs: they print what they show.
package com.intellij.openapi.options

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.project.Project

interface Configurable {
  val displayName: String

  fun disposeUIResources() {}
}

class ConfigurableGroup(val displayName: String)

abstract class ShowSettingsUtil {
  abstract fun showSettingsDialog(project: Project, vararg groups: ConfigurableGroup)

  abstract fun editConfigurable(project: Project, configurable: Configurable): Boolean

  companion object {
    /**
     * A new instance on each call, where the IDE returns one shared service.
     */
    @JvmStatic
    fun getInstance(): ShowSettingsUtil = ShowSettingsUtilImpl()
  }
}
