// Stand-in for androidx.work (not served by Maven Central): runs each enqueued worker once its delay has passed.
package androidx.work;

import android.content.Context;
import android.util.Log;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;
    private final Context context;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WorkManager timer");
        thread.setDaemon(true);
        return thread;
    });

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Creates the worker when the delay has passed and runs doWork on the worker's background executor. */
    public void enqueue(OneTimeWorkRequest request) {
        // Enqueued work lives only in this in-memory timer on a daemon thread, so it is lost when
        // the process ends, unlike WorkManager, which stores work and still runs it after a
        // restart.
        timer.schedule(() -> {
            Worker worker;
            try {
                worker = (Worker) request.workerClass
                        .getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters());
            } catch (ReflectiveOperationException e) {
                Log.e("WM-WorkManager", "Could not create " + request.workerClass.getName(), e);
                return;
            }
            worker.getBackgroundExecutor().execute(() -> {
                try {
                    worker.doWork();
                } catch (RuntimeException e) {
                    Log.e("WM-WorkManager", request.workerClass.getName() + " failed", e);
                }
            });
        }, request.delayMillis, TimeUnit.MILLISECONDS);
    }
}
