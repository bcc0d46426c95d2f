// Stand-in for androidx.work (not served by Maven Central): what a worker is created with.
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
