/*
 * Sets up the common module: it registers the context, creates the shared state once, queues a
 * callback task and an options task on the task executor, then loads the optional module listed
 * under the common key, if there is one.
 */
package unnamed;

import android.content.Context;

public final class CommonModuleInitializer {
   public static final CompactMap OPTIONAL_MODULE_NAMES = CompactMap.of(1, new Object[]{"optional-module-barcode", "com.google.android.gms.vision.barcode"}, null);
   public final String moduleName;

   public CommonModuleInitializer(Context context, ModuleOptions options) {
      ContextRegistry.register(context);
      // The class-level lock means only one SharedState is created even when two initializers run
      // at the same time.
      synchronized(SharedState.class) {
         if (SharedState.instance == null) {
            SharedState.instance = new SharedState(0);
         }
      }

      this.moduleName = "common";
      TaskExecutor.execute(new CallbackTask(2, this));
      TaskExecutor.execute(new OptionsTask(options, 1));
      if (OPTIONAL_MODULE_NAMES.containsKey("common")) {
         ModuleLoader.load(context, (String)OPTIONAL_MODULE_NAMES.get("common"), false);
      }

   }
}
