/*
 * Raw coroutine results: a failure is kotlin.Result's failure box, which throwOnFailure throws as
 * its exception; any other value is a success and passes.
 */
package unnamed;

import kotlin.ResultKt;

public final class ResultChecks {
    private ResultChecks() {
    }

    public static Object failure(Throwable error) {
        return ResultKt.createFailure(error);
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
