// Stand-in for the rd library's properties: a value that can be set.
package com.jetbrains.rd.util.reactive

open class Property<T>(initial: T) {
  var value: T = initial
    private set

  /**
   * Only stores the value; rd's set also notifies advisers.
   */
  fun set(newValue: T) {
    value = newValue
  }

  override fun toString(): String = value.toString()
}

/** A property that may hold no value. */
class OptProperty<T : Any>(initial: T) : Property<T?>(initial)
