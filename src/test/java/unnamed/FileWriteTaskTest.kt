// Tests FileWriteTask with a writer that succeeds and one that throws.
package unnamed

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class FileWriteTaskTest {
  @Test fun writesFrame() {
    val bytes = ByteArrayOutputStream()
    val owner = ConnectionOwner(FrameWriter(bytes))
    // performWrite returns -1 whether the write succeeds or fails. The frame holds the int 7, then
    // the long 9, read back in that order.
    assertEquals(-1L, FileWriteTask("ping", owner, 7, 9L).performWrite())
    val input = DataInputStream(bytes.toByteArray().inputStream())
    assertEquals(7 to 9L, input.readInt() to input.readLong())
    assertNull(owner.failure)
  }

  @Test fun failingWriteGoesToOwner() {
    val error = IOException("closed")
    // The stream throws the same IOException on every byte.
    val owner = ConnectionOwner(FrameWriter(object : OutputStream() { override fun write(b: Int) = throw error }))
    assertEquals(-1L, FileWriteTask("ping", owner, 1, 2L).performWrite())
    assertSame(error, owner.failure)
    // The owner receives the very exception, together with the failure codes 2 and 2.
    assertEquals(2 to 2, owner.failureCodes)
  }
}
