// Tests SplashCoroutine's three bodies and its failure handling.
package unnamed

import expo.modules.splashscreen.SplashScreenOptions
import java.io.ByteArrayInputStream
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SplashCoroutineTest {
  /**
   * The scope has an empty coroutine context, and ignore drops any result handed to it.
   */
  private val scope = object : CoroutineScopeRef { override val coroutineContext = EmptyCoroutineContext }
  private val ignore = ContinuationRef {}
  private var closed = false
  private val closeable = object : CloseableSource { override fun close() { closed = true } }

  /**
   * Completion is null and the captured operand is the one the chosen kind works on.
   */
  private fun run(kind: Int, captured: Any) = SplashCoroutine(kind, null, captured).invoke(scope, ignore)

  @Test fun kind0Closes() {
    assertSame(Unit, run(0, closeable))
    assertTrue(closed)
  }

  @Test fun kind1ReadsBufferedBytes() {
    // An empty stream gives null rather than an empty array.
    assertNull(run(1, ByteSource(ByteArrayInputStream(ByteArray(0)))))
    assertArrayEquals("abc".toByteArray(), run(1, ByteSource(ByteArrayInputStream("abc".toByteArray()))) as ByteArray)
  }

  @Test fun kind2CopiesDuration() {
    val before = SplashState.duration
    // SplashState.duration is global, so it is restored in finally even if the assertion fails.
    try {
      run(2, SplashScreenOptions(250L))
      assertEquals(250L, SplashState.duration)
    } finally {
      SplashState.duration = before
    }
  }

  @Test fun failedResultIsPassedOnWithoutWork() {
    val error = RuntimeException("boom")
    var received: Any? = null
    // Resuming with a failure hands that same failure to the completion without running the body,
    // so the closeable stays open.
    SplashCoroutine(0, { received = it }, closeable).resumeWith(ResultChecks.failure(error))
    assertFalse(closed)
    // received holds the failed result, and throwOnFailure rethrows the same error object.
    assertSame(error, assertThrows(RuntimeException::class.java) { ResultChecks.throwOnFailure(received) })
  }
}
