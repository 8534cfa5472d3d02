// Stand-in for the host IDE's projects: only the default project, the one dialogs open for.
package com.intellij.openapi.project

class Project(val name: String) {
  override fun toString(): String = name
}

class ProjectManager {
  val defaultProject: Project = Project("Default project")
}
