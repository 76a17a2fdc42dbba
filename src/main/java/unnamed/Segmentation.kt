/*
 * Wrappers around the subject segmenter: its options, the input image, the result with the foreground
 * bitmap, and a blocking wait for the segmentation task.
 */
package unnamed

import android.graphics.Bitmap
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class SegmenterOptionsBuilder {
    @JvmField var enableForeground = false
}

class SegmenterOptions(builder: SegmenterOptionsBuilder) {
    @JvmField val enableForeground = builder.enableForeground
}

object SegmenterFactory {
    @JvmStatic
    fun create(options: SegmenterOptions) = SubjectSegmenter(options)
}

class InputImages private constructor(@JvmField val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap) = InputImages(bitmap)
    }
}

class SegmentationResult(@JvmField val foreground: Bitmap?)

object TaskAwaiter {
    /** Waits for the task; a failed task throws its own cause. */
    @JvmStatic
    fun await(task: Future<*>): Any? = try {
        task.get()
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    }
}
