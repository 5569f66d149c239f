/*
 * Looks up ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy by reflection once, at object
 * initialization, and keeps null if the lookup fails. It then turns that policy on for scheduled
 * executors when it can. It also builds sets that compare elements by identity.
 */
package dalteza

import java.lang.reflect.Method
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

object ExecutorCompat {
  @JvmField
  val setRemoveOnCancelPolicyMethod: Method? =
    try {
      ScheduledThreadPoolExecutor::class.java
        .getMethod("setRemoveOnCancelPolicy", Boolean::class.java)
    } catch (ignored: Throwable) {
      null
    }

  /**
   * Returns true only when the reflective call succeeds. Any other scheduled executor type makes
   * the call throw, which is caught and yields false.
   */
  fun trySetRemoveOnCancelPolicy(executor: Executor) =
    try {
      when {
        executor !is ScheduledExecutorService -> false
        setRemoveOnCancelPolicyMethod != null -> {
          setRemoveOnCancelPolicyMethod!!(executor, true)
          true
        }
        else -> false
      }
    } catch (ignored: Throwable) {
      false
    }

  /**
   * Elements are matched with === rather than equals, and expectedSize only sizes the backing map.
   */
  fun <E> newIdentitySet(expectedSize: Int): MutableSet<E> =
    Collections.newSetFromMap(IdentityHashMap(expectedSize))
}
