// Stand-in for the host IDE's session of a connected client.
package com.intellij.openapi.client

interface ClientAppSession
