// Stand-in for the host IDE's logging: a java.util.logging logger named after the caller's class.
package com.intellij.openapi.diagnostic

import java.util.logging.Logger

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getLogger(T::class.java.name)
