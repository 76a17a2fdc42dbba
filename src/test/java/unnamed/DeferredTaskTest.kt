// Tests each DeferredTask kind and its error paths.
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import com.facebook.react.uimanager.events.EventDispatcher
import com.mirenia.app.Shell
import expo.modules.kotlin.records.Field
import java.io.File
import java.lang.ref.WeakReference
import kotlin.reflect.typeOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

class Rec {
  @Field(key = "t") val title: String = ""
  @Field(key = "") var count: Int = 0
  @Field(key = " ") val note: String = ""
  @Field @RequiredFlag val id: String? = null
  val ignored = 1
}

@RunWith(RobolectricTestRunner::class)
class DeferredTaskTest {
  /**
   * Each kind reads its two operands in its own way, and the result is cast by each test.
   */
  private fun run(kind: Int, first: Any?, second: Any?) = DeferredTask(kind, first, second).invoke()

  /** The app's own WhatsappStickers module, as the started app created it. */
  private fun appModule() = Shell().activity.appContext.registry.getValue("WhatsappStickers").module

  private fun provider() = ImageModuleHelper(appModule())

  @Test fun kind0BindsOwnerAndReference() {
    val owner = object : ReferenceOwner {}
    val reference = WeakReference("x")
    val binding = run(0, owner, reference) as WeakBinding
    assertSame(owner, binding.owner)
    assertSame(reference, binding.reference)
  }

  @Test fun kind1RemovesOnlyThatClass() {
    val registry = ClassRegistry().apply { entries[String::class.java] = 1; entries[Int::class.java] = 2 }
    run(1, registry, String::class.java)
    assertEquals(setOf(Int::class.java), registry.entries.keys)
  }

  @Test fun kind2LoadsBitmap() {
    val file = File.createTempFile("img", ".png")
    file.outputStream().use { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // Kind 2 loads the URI through the helper's image loader and returns the decoded bitmap.
    val bitmap = run(2, provider(), Uri.fromFile(file)) as Bitmap
    assertEquals(3 to 2, bitmap.width to bitmap.height)
  }

  @Test fun kind2MissingFileFailsWithFile() {
    val file = File("/no/such/image.png")
    val error = assertThrows(ImageLoadException::class.java) { run(2, provider(), Uri.fromFile(file)) }
    // The exception carries the File that the URI names.
    assertEquals(file, error.file)
  }

  @Test fun kind2WithoutLoaderFails() {
    // Clearing the legacy module registry removes the loader that kind 2 needs, so it throws
    // MissingModuleException.
    val module = appModule().apply { appContext.legacyModules.registry.clear() }
    assertThrows(MissingModuleException::class.java) { run(2, ImageModuleHelper(module), Uri.parse("/a.png")) }
  }

  @Test fun kind3DescribesFieldProperties() {
    @Suppress("UNCHECKED_CAST")
    val fields = run(3, IntrospectableConversion(TypeInfos.of(typeOf<Rec>())), ConverterProvider()) as List<FieldDescriptor>
    // Kind 3 keeps "t" and the blank " " as given, replaces the empty key with the property name
    // "count", and marks only id as required. ignored has no @Field and is left out.
    assertEquals(mapOf("t" to false, "count" to false, " " to false, "id" to true), fields.associate { it.name to it.required })
    val rec = Rec()
    fields.first { it.name == "count" }.setter(rec, 5)
    fields.first { it.name == "id" }.setter(rec, "a")
    assertEquals(5 to "a", rec.count to rec.id)
    // Converting null for an Int property gives 0.
    assertEquals(0, fields.first { it.name == "count" }.converter.convert(null))
  }

  @Test fun kind3WithoutIntrospectionReports() {
    val error = assertThrows(IllegalStateException::class.java) {
      // File has no introspection data, so kind 3 throws IllegalStateException.
      run(3, IntrospectableConversion(TypeInfos.of(typeOf<File>())), ConverterProvider())
    }
    assertTrue(error.message!!.startsWith("Introspectable data is required"))
  }

  @Test fun kind4MergesFreshMaps() {
    var calls = 0
    val left = MapSupplier { calls++; mapOf("a" to 1, "b" to 1) }
    val right = MapSupplier { calls++; mapOf("b" to 2) }
    // On the duplicate key b the right map wins, and both suppliers are called again on each run:
    // two runs × two calls gives 4.
    assertEquals(mapOf("a" to 1, "b" to 2), run(4, left, right))
    run(4, left, right)
    assertEquals(4, calls)
  }

  @Test fun kind5CallsListenersOfKeyOnly() {
    val called = ArrayList<Int>()
    val registry = ListenerRegistry()
    // Listener 1 clears the whole registry, yet the test expects listener 2 to run in the same
    // dispatch.
    registry.listenersByKey["tap"] = mutableMapOf(
      1 to { _: KeyedEvent -> called += 1; registry.listenersByKey.clear() },
      2 to { _: KeyedEvent -> called += 2 },
    )
    // An event for a key with no listeners calls nothing.
    run(5, registry, KeyedEvent("other"))
    assertEquals(emptyList<Int>(), called)
    run(5, registry, KeyedEvent("tap"))
    assertEquals(listOf(1, 2), called)
  }

  @Test fun kind6DrawsLayerAtOffset() {
    val target = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    val red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    // Kind 6 draws the layer's 1×1 bitmap at x = 2, y = 1 on the canvas.
    run(6, CanvasLayer(red, 2f, 1f), Canvas(target))
    assertEquals(Color.RED, target.getPixel(2, 1))
    // Pixels outside the layer stay fully transparent, which is 0.
    assertEquals(0, target.getPixel(0, 0))
  }

  @Test fun kind7DispatchesRequestClose() {
    val app = RuntimeEnvironment.getApplication()
    val dispatcher = EventDispatcher()
    // The ThemedContext's surface id 3 and the view's tag 7 are what end up in the dispatched
    // event.
    val view = ModalView(7).apply { requestCloseListener = ModalCloseHandler(dispatcher, ThemedContext(app, 3), this) }
    run(7, view, ModalDialog(app))
    val event = dispatcher.dispatched.single()
    assertEquals(Triple(3, 7, "topRequestClose"), Triple(event.surfaceId, event.viewTag, event.eventName))
  }

  @Test fun kind7WithoutListenerFails() {
    val error = assertThrows(IllegalStateException::class.java) {
      run(7, ModalView(1), ModalDialog(RuntimeEnvironment.getApplication()))
    }
    assertTrue(error.message!!.startsWith("onRequestClose callback must be set"))
  }

  @Test fun defaultBindsFieldPropertiesByReflection() {
    @Suppress("UNCHECKED_CAST")
    val bindings = run(99, TypeInfos.of(typeOf<Rec>()), ConverterProvider()) as Map<PropertyRef, PropertyBinding>
    assertEquals(
      mapOf("title" to ("t" to false), "count" to ("count" to false), "note" to ("note" to false), "id" to ("id" to true)),
      bindings.entries.associate { (p, b) -> p.name to (b.key to b.required) },
    )
  }
}
