// Stand-in for androidx.work (not served by Maven Central): a request to run a worker once, after a delay.
package androidx.work;

import java.util.concurrent.TimeUnit;

/**
 * Keeps only worker class and delay; the androidx.work request also carries an id and tags.
 */
public final class OneTimeWorkRequest {
    final Class<? extends ListenableWorker> workerClass;
    final long delayMillis;

    OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass, long delayMillis) {
        this.workerClass = workerClass;
        this.delayMillis = delayMillis;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private long delayMillis;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            delayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, delayMillis);
        }
    }
}
