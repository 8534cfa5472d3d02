/*
 * Creates a symbolic link at the link path pointing to the IDE home, and returns the link path.
 */
package com.jetbrains.rdserver.unattendedHost

import java.nio.file.Files
import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope

internal class CreateSymlink(
    private val linkPath: Path,
    private val ideHome: Path,
) {
    suspend operator fun invoke(scope: CoroutineScope): Path {
        // Throws if anything already exists at linkPath.
        return Files.createSymbolicLink(linkPath, ideHome)
    }
}
