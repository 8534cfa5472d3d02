// Stand-in for the host IDE's plugin manager page: prints when its UI is disposed.
package com.intellij.ide.plugins

import com.intellij.openapi.options.Configurable

class PluginManagerConfigurable : Configurable {
  override val displayName: String = "Plugins"

  override fun disposeUIResources() {
    println("$displayName UI disposed")
  }
}
