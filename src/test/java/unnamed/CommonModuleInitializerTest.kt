// Tests that two initializers share one SharedState and both run their tasks.
package unnamed

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonModuleInitializerTest {
  @Test fun initializersShareState() {
    val app = RuntimeEnvironment.getApplication()
    // The shared instance is cleared first so that the first initializer is the one that creates
    // it.
    SharedState.instance = null
    CommonModuleInitializer(app, ModuleOptions(mapOf("x" to 1)))
    val state = SharedState.instance!!
    CommonModuleInitializer(app, ModuleOptions(mapOf("y" to 2)))
    val done = CountDownLatch(1)
    // The test waits up to 5 seconds for a task queued after the initializers' work. The checks
    // below count on their tasks having run by then.
    TaskExecutor.execute { done.countDown() }
    assertTrue(done.await(5, TimeUnit.SECONDS))
    assertSame(state, SharedState.instance)
    // Each initializer adds its module once, so two initializers give two entries.
    assertEquals(listOf("common", "common"), state.readyModules)
    assertEquals(mapOf("x" to 1, "y" to 2), state.options)
    // The two option maps are merged, and the version counts one bump per merge, giving 2.
    assertEquals(2, state.optionsVersion.get())
    assertSame(app, ContextRegistry.context)
    assertEquals("com.google.android.gms.vision.barcode", CommonModuleInitializer.OPTIONAL_MODULE_NAMES.get("optional-module-barcode"))
  }
}
