// Stand-in for the rd library's lifetimes: only the eternal one, which never ends.
package com.jetbrains.rd.util.lifetime

class Lifetime private constructor() {
  companion object {
    @JvmField
    val Eternal = Lifetime()
  }
}
