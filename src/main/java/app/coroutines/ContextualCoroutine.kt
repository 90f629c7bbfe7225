@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Используется, когда у продолжения непустой контекст.
 */
internal class ContextualCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?,
) : ContinuationImpl(completion, context) {
    /**
     * Same states as UninterceptedCoroutine: 0 not started, 1 running or suspended, 2 done. This
     * one also exposes the given context.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                result.getOrThrow() // Бросает исключение, если запуск был с ошибкой
                // A suspended block resumes here with label 1, and its result or error passes
                // through unchanged.
                return block(receiver, this) // Запускает блок; он может приостановиться
            }
            1 -> {
                label = 2
                return result.getOrThrow() // Результат блока после приостановки
            }
            else -> error("This coroutine had already completed")
        }
    }
}
