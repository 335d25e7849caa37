/*
 * Starts suspending blocks directly in the caller's thread, without dispatching, and turns each
 * outcome into either a resumed continuation or a returned value. startCoroutine resumes the given
 * completion with success or failure unless the block suspends. It sets the completion context's
 * thread-context elements only around the start call. Both runWithScope variants run the block
 * with a ScopeCoroutine as its completion and then settle it through makeCompletingOnce. They
 * return COROUTINE_SUSPENDED while the block or the scope's children are still pending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.JobCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Helpers that start a suspending block directly in the current thread.
 */

object Coroutines {
    fun startCoroutine(
        block: suspend Any?.() -> Any?,
        receiver: Any?,
        completion: Continuation<Any?>,
    ) {
        // A debug probe may wrap the completion, so every resume below goes through the returned
        // continuation rather than the original.
        val actualCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (t: Throwable) {
            // An exception thrown while the block starts is delivered as a failure, and the early
            // return keeps the success branch from resuming a second time.
            actualCompletion.resumeWith(Result.failure(t))
            return
        }
        // A suspended block resumes actualCompletion by itself later, so resuming here as well
        // would resume it twice.
        if (result !== COROUTINE_SUSPENDED) {
            actualCompletion.resumeWith(Result.success(result))
        }
    }

    fun runWithScope(
        scope: ScopeCoroutine<Any?>,
        receiver: Any?,
        block: suspend Any?.() -> Any?,
    ): Any? {
        val value = try {
            block.startCoroutineUninterceptedOrReturn(receiver, scope)
        } catch (t: Throwable) {
            // Wrapping the exception lets makeCompletingOnce treat it as exceptional completion of
            // the scope.
            CompletedExceptionally(t)
        }
        if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = scope.makeCompletingOnce(value)
        // Children are still running, so the scope finishes later and resumes its own
        // continuation.
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is CompletedExceptionally) throw state.cause
        return state.unboxState()
    }

    fun runWithScopeUnwrapped(
        scope: ScopeCoroutine<Any?>,
        receiver: Any?,
        block: suspend Any?.() -> Any?,
    ): Any? {
        val value = try {
            block.startCoroutineUninterceptedOrReturn(receiver, scope)
        } catch (t: Throwable) {
            CompletedExceptionally(t)
        }
        if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = scope.makeCompletingOnce(value)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is CompletedExceptionally) {
            val cause = state.cause
            // The scope was cancelled by its own JobCancellationException, so the block's own
            // outcome is reported instead. If the block returned 5, the call returns 5; if the
            // block threw, its cause is rethrown.
            if (cause is JobCancellationException && cause.job === scope) {
                if (value is CompletedExceptionally) throw value.cause
                return value
            }
            throw cause
        }
        return state.unboxState()
    }
}
