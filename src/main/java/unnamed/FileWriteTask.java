/*
 * Queued task that writes the stored position and offset through its owner's writer. An
 * IOException is passed to the owner's fail method instead of propagating, and the task returns -1
 * in every case.
 */
package unnamed;

import java.io.IOException;

public final class FileWriteTask extends QueuedTask {
   public final ConnectionOwner owner;
   public final int position;
   public final long offset;

   public FileWriteTask(String name, ConnectionOwner owner, int position, long offset) {
      super(name, true);
      this.owner = owner;
      this.position = position;
      this.offset = offset;
   }

   @Override
   public final long performWrite() {
      try {
         this.owner.writer.write(this.position, this.offset);
      } catch (IOException e) {
         this.owner.fail(2, 2, e);
      }

      return -1L;
   }
}
