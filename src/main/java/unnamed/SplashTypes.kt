// Coroutine-like building blocks for SplashCoroutine and a buffered byte source.
package unnamed

import java.io.InputStream
import kotlin.coroutines.CoroutineContext

/** Receives the result a suspended block ends with. */
fun interface ContinuationRef {
  fun resumeWith(result: Any?)
}

/** The scope a block is started in. */
interface CoroutineScopeRef {
  val coroutineContext: CoroutineContext
}

/** A suspend lambda body: create binds a copy to a continuation, invokeSuspend runs it. */
abstract class SuspendBlock(@JvmField val arity: Int, @JvmField val completion: ContinuationRef?) : ContinuationRef {
  abstract fun create(value: Any?, continuation: ContinuationRef): ContinuationRef

  abstract fun invokeSuspend(result: Any?): Any?

  /** Runs the body with result and passes its outcome (or the failure) on to the completion. */
  override fun resumeWith(result: Any?) {
    val outcome = try {
      invokeSuspend(result)
    } catch (e: Throwable) {
      ResultChecks.failure(e)
    }
    completion?.resumeWith(outcome)
  }
}

interface CloseableSource {
  fun close()
}

/** Bytes read from a stream and not yet consumed. */
class ByteStore {
  @JvmField var size = 0L
  private var data = ByteArray(0)

  fun append(bytes: ByteArray) {
    data += bytes
    size = data.size.toLong()
  }

  fun readBytes(count: Long): ByteArray {
    require(count in 0..size) { "count $count outside 0..$size" }
    val bytes = data.copyOf(count.toInt())
    data = data.copyOfRange(count.toInt(), data.size)
    size = data.size.toLong()
    return bytes
  }
}

/** Reads a stream a chunk at a time into its buffer. */
class ByteSource(private val input: InputStream) : CloseableSource {
  val buffer = ByteStore()

  /** True when the buffer is empty and the stream has no more bytes; otherwise fills the buffer. */
  fun isExhausted(): Boolean {
    if (buffer.size > 0) return false
    val chunk = ByteArray(8192)
    val count = input.read(chunk)
    if (count > 0) buffer.append(chunk.copyOf(count))
    return count < 0
  }

  override fun close() = input.close()
}
