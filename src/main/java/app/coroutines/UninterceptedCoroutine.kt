/*
 * Runs a suspend block with a receiver as a two-step state machine, carrying no context of its
 * own. The first resume starts the block; if the block suspends, the next resume hands back its
 * result, and any later resume throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class UninterceptedCoroutine(
    completion: Continuation<Any?>,
    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?,
) : RestrictedContinuationImpl(completion) {
    /**
     * Value 0 means not started, 1 means started and 2 means finished.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                result.getOrThrow() // Бросает исключение, если запуск был с ошибкой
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
