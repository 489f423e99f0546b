package util.webrtc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Simple task runner with two types of task execution.
 * The tasks either run in parallel in a thread pool or they run serially in one thread.
 */
public class TaskRunner {
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    /**
     * At most two parallel tasks run at once and the rest queue; serial tasks share one thread and
     * keep their submission order.
     */
    private static final ExecutorService parallelExecutor = Executors.newFixedThreadPool(2);

    public static void runParallel(Runnable runnable) {
        parallelExecutor.submit(runnable);
    }

    public static void runSerial(Runnable runnable) {
        serialExecutor.submit(runnable);
    }
}
