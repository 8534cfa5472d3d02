// Stand-in for the rd library's viewable list: a list whose handlers are told of every add, remove and clear.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

class ViewableList<T> private constructor(private val items: MutableList<T>) : MutableList<T> by items {
  constructor() : this(ArrayList())

  private val handlers = ArrayList<() -> Unit>()

  /**
   * Ignores the lifetime and passes no event, unlike rd, which passes each change and unadvises
   * once the lifetime ends.
   */
  fun advise(lifetime: Lifetime, handler: () -> Unit) {
    handlers += handler
  }

  private fun <R> changed(result: R): R {
    handlers.forEach { it() }
    return result
  }

  override fun add(element: T): Boolean = changed(items.add(element))

  override fun addAll(elements: Collection<T>): Boolean = changed(items.addAll(elements))

  override fun remove(element: T): Boolean = changed(items.remove(element))

  override fun removeAt(index: Int): T = changed(items.removeAt(index))

  override fun clear() = changed(items.clear())

  override fun equals(other: Any?): Boolean = other is ViewableList<*> && items == other.items

  override fun hashCode(): Int = items.hashCode()

  override fun toString(): String = items.toString()
}
