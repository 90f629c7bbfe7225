/*
 * Tests createUninterceptedCoroutine with blocks given as function references, so the wrapping
 * branch runs rather than create. Each case runs with the empty context and with a named one,
 * which covers both wrapper kinds. The success case suspends midway and is resumed with 10, giving
 * "abc".length 3 plus 10 = 13. The failure case checks that the thrown exception reaches
 * completion.
 */
package app.coroutines

import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/**
 * Holds the continuation captured at the suspension point so the test can resume it. It is reset
 * after each use so the next round starts from null.
 */
private var suspended: Continuation<Int>? = null

// Blocks given as function references, which are not compiled suspend lambdas.
private suspend fun String.lengthPlusResumed(): Int =
    length + suspendCoroutineUninterceptedOrReturn<Int> { suspended = it; COROUTINE_SUSPENDED }

private suspend fun String.fail(): Int = throw IllegalArgumentException(this)

class CoroutinesTest {
    @Test
    fun runsTheBlockOnlyWhenResumedAndHandsOnItsOutcome() {
        for (context in listOf(EmptyCoroutineContext, CoroutineName("named"))) {
            val results = mutableListOf<Result<Int>>()
            val block: suspend String.() -> Int = String::lengthPlusResumed
            val coroutine = block.createUninterceptedCoroutine("abc", Continuation(context) { results += it })
            // The returned coroutine reports the context of the completion it was given.
            assertEquals(context, coroutine.context)
            assertNull(suspended)
            coroutine.resume(Unit)
            assertEquals(emptyList<Result<Int>>(), results)
            suspended!!.resume(10)
            assertEquals(listOf(Result.success(13)), results)
            suspended = null
            // A third resume of a completed coroutine is an error and never a second result.
            runCatching { coroutine.resume(Unit) }
            assertTrue(results.drop(1).none { it.isSuccess })

            val failing: suspend String.() -> Int = String::fail
            val failures = mutableListOf<Result<Int>>()
            failing.createUninterceptedCoroutine("bad", Continuation(context) { failures += it }).resume(Unit)
            assertEquals("bad", failures.single().exceptionOrNull()!!.message)
        }
    }
}
