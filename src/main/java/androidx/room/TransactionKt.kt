/*
 * Runs a suspending block inside a database transaction and keeps its work on one thread.
 * runInTransaction reuses the dispatcher found in an enclosing transaction's context. Otherwise
 * runOnTransactionExecutor takes a transaction executor thread and runs an event loop there with
 * runBlocking. It then builds a context holding that loop, a TransactionElement and a thread-local
 * id. Inside, beginTransaction, setTransactionSuccessful and endTransaction bracket the block,
 * with the element acquired before and released after.
 */
package androidx.room

import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

private fun RoomDatabase.createTransactionContext(
  dispatcher: ContinuationInterceptor
): CoroutineContext {
  // The thread-local id marks the thread that runs this transaction.
  val transactionElement = TransactionElement(dispatcher)
  // The thread-local takes the element's identity hash as its value while this coroutine runs on a
  // thread.
  val threadLocalElement = suspendingTransactionId.asContextElement(
    value = System.identityHashCode(transactionElement)
  )
  return dispatcher
    .plus(transactionElement)
    .plus(threadLocalElement)
}

private suspend fun <R> RoomDatabase.runOnTransactionExecutor(
  ctx: CoroutineContext,
  block: suspend CoroutineScope.() -> R
): R = suspendCancellableCoroutine { continuation ->
  try {
    transactionExecutor.execute(Runnable {
      try {
        // Blocks the executor thread and uses its event loop as the transaction dispatcher.
        runBlocking(ctx.minusKey(ContinuationInterceptor)) {
          val dispatcher = coroutineContext[ContinuationInterceptor]!!
          val transactionContext = createTransactionContext(dispatcher)
          val result = withContext(transactionContext, block)
          continuation.resume(value = result)
        }
      } catch (throwable: Throwable) {
        // Any throwable, including one from block, cancels the suspended caller with that
        // throwable.
        continuation.cancel(throwable)
      }
    })
  } catch (rejected: RejectedExecutionException) {
    continuation.cancel(
      IllegalStateException(
        "Unable to acquire a thread to perform the database transaction.",
        rejected
      )
    )
  }
}

/**
 * Runs [block] inside a database transaction. An enclosing transaction's
 * dispatcher is reused; otherwise a thread of the transaction executor is taken.
 */
public suspend fun <R> RoomDatabase.runInTransaction(
  block: suspend () -> R
): R {

  val transactionBlock: suspend CoroutineScope.() -> R = {
    val transactionElement = coroutineContext[TransactionElement]!!
    transactionElement.acquire()

    try {

      beginTransaction()

      try {
        block().also {
          // Reached only when block returns normally; a throw skips it, so endTransaction ends the
          // transaction without success.
          setTransactionSuccessful()
        }
      } finally {
        endTransaction()
      }
    } finally {
      transactionElement.release()
    }
  }

  // Non-null only inside an enclosing runInTransaction, so nested calls reuse the same thread.
  val transactionDispatcher = coroutineContext[TransactionElement]?.transactionDispatcher

  return if (transactionDispatcher != null) {
    withContext(transactionDispatcher, transactionBlock)
  } else {
    runOnTransactionExecutor(
      ctx = coroutineContext,
      block = transactionBlock
    )
  }
}
