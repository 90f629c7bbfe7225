/*
 * Creates a continuation that runs a suspend lambda with a receiver without routing it through an
 * interceptor, and offers a helper to add interception afterwards. The completion first passes
 * through probeCoroutineCreated, the standard debug-probe hook, and the probed result becomes the
 * real completion. A compiled lambda that extends BaseContinuationImpl builds itself through
 * create; any other callable is wrapped in one of two two-step state machines, chosen by whether
 * the context is empty. The block does not start until the returned continuation is resumed with
 * Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Создаёт корутину из блока без перехватчика; блок запускается при первом возобновлении.
 */
internal fun <R, T> (suspend R.() -> T).createUninterceptedCoroutine(receiver: R, completion: Continuation<T>): Continuation<Unit> =
    probeCoroutineCreated(completion).let { probedCompletion ->
        when (this) {
            is BaseContinuationImpl -> create(receiver, probedCompletion)
            else -> {
                // The context comes from the probed completion, so the wrapper reports the
                // caller's own context.
                val context = probedCompletion.context
                // Для пустого контекста хватает продолжения без собственного контекста
                if (context === EmptyCoroutineContext)
                    // RestrictedContinuationImpl expects an empty completion context, so this
                    // branch is taken only for EmptyCoroutineContext; the lambda is cast to a
                    // function taking the receiver and the continuation.
                    UninterceptedCoroutine(
                        probedCompletion as Continuation<Any?>,
                        block = this as Function2<Any?, Continuation<Any?>, Any?>,
                        receiver = receiver
                    )
                else
                    ContextualCoroutine(
                        probedCompletion as Continuation<Any?>,
                        context,
                        block = this as Function2<Any?, Continuation<Any?>, Any?>,
                        receiver = receiver
                    )
            }
        }
    }

/**
 * Возвращает перехваченное продолжение, если оно есть, иначе само продолжение.
 */
internal fun <T> Continuation<T>.interceptedContinuation(): Continuation<T> =
    ((this as? ContinuationImpl)?.intercepted() ?: this) as Continuation<T>
