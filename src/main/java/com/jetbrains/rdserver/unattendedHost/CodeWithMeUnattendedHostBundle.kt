/*
 * Looks up a key in the host's resource bundle and fills its MessageFormat placeholders, such as
 * {0}, from the parameters; the bundle is fetched on every call, and a missing key throws
 * MissingResourceException.
 */
package com.jetbrains.rdserver.unattendedHost

import java.text.MessageFormat
import java.util.ResourceBundle

/** The unattended host's messages, from messages/CodeWithMeUnattendedHostBundle.properties. */
internal object CodeWithMeUnattendedHostBundle {
  private const val BUNDLE = "messages.CodeWithMeUnattendedHostBundle"

  fun message(key: String, vararg params: Any): String {
    return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), *params)
  }
}
