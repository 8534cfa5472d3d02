// Stand-in for the host IDE's settings dialogs: they print what they show.
package com.intellij.ide.actions

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project

class ShowSettingsUtilImpl : ShowSettingsUtil() {
  override fun showSettingsDialog(project: Project, vararg groups: ConfigurableGroup) {
    println("Settings dialog for $project: ${groups.joinToString { it.displayName }}")
  }

  override fun editConfigurable(project: Project, configurable: Configurable): Boolean {
    println("${configurable.displayName} dialog for $project")
    // Always true here; the IDE returns whether the dialog was closed with OK.
    return true
  }

  companion object {
    @JvmStatic
    fun getConfigurableGroups(project: Project, withIdeSettings: Boolean): Array<ConfigurableGroup> =
      listOfNotNull(ConfigurableGroup("$project settings"), ConfigurableGroup("IDE settings").takeIf { withIdeSettings })
        .toTypedArray()
  }
}
