// Queued connection tasks and the owner whose writer they use.
package unnamed

import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream

/** A named task; performWrite returns the delay before running again, or -1 for never. */
abstract class QueuedTask(@JvmField val name: String, @JvmField val cancelable: Boolean) {
  abstract fun performWrite(): Long
}

/** Writes frames of a position and an offset (12 bytes, big-endian) to a stream. */
class FrameWriter(output: OutputStream) {
  private val output = DataOutputStream(output)

  @Throws(IOException::class)
  fun write(position: Int, offset: Long) {
    output.writeInt(position)
    output.writeLong(offset)
    output.flush()
  }

  fun close() = runCatching { output.close() }
}

class ConnectionOwner(@JvmField val writer: FrameWriter) {
  var failure: IOException? = null
    private set
  var failureCodes: Pair<Int, Int>? = null
    private set

  /** Records the first failure with its connection and stream codes and closes the writer. */
  fun fail(connectionCode: Int, streamCode: Int, error: IOException) {
    if (failure != null) return
    failure = error
    failureCodes = connectionCode to streamCode
    writer.close()
  }
}
