// Stand-in for the host IDE's service container.
package com.intellij.openapi.components

interface ComponentManagerEx {
  suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T
}
