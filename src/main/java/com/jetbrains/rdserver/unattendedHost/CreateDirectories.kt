/*
 * Ensures the configured directory and any missing parent directories exist, then returns that
 * path.
 */
package com.jetbrains.rdserver.unattendedHost

import java.nio.file.Files
import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope

internal class CreateDirectories(
  private val userProvidedDist: Path,
) {
  suspend operator fun invoke(scope: CoroutineScope): Path {
    // A directory that already exists is not an error.
    return Files.createDirectories(userProvidedDist)
  }
}
