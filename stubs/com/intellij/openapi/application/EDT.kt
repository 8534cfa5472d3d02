// Stand-in for the host IDE's EDT dispatcher (the Swing event thread) and modality states.
package com.intellij.openapi.application

import java.awt.EventQueue
import java.util.concurrent.Executor
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

private val edtDispatcher = Executor { EventQueue.invokeLater(it) }.asCoroutineDispatcher()

/**
 * Ignores the context's ModalityState, unlike the IDE's dispatcher, which honours it.
 */
val Dispatchers.EDT: CoroutineDispatcher
  get() = edtDispatcher

class ModalityState private constructor() : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ModalityState> {
    private val ANY = ModalityState()

    @JvmStatic
    fun any(): ModalityState = ANY
  }
}

fun ModalityState.asContextElement(): CoroutineContext = this
