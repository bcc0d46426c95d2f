// Stand-in for androidx.work (not served by Maven Central): the base of a worker, with its result.
package androidx.work;

import android.content.Context;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class ListenableWorker {
    private static final Executor DEFAULT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Both arguments are dropped in this stub, unlike androidx.work, which keeps them for
     * getApplicationContext and getInputData.
     */
    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
    }

    /** The executor that the work runs on; a worker may override it. */
    public Executor getBackgroundExecutor() {
        return DEFAULT_EXECUTOR;
    }

    public static final class Result {
        private Result() {
        }

        public static Result success() {
            return new Result();
        }
    }
}
