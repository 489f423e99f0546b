/*
 * Tests RetryExecutor's builder-configured retry loop. An action that always throws is retried
 * with exponential delays capped at maxDelay until maxAttempts is reached; then the failure action
 * runs and the success action never does. The second test shows that an executor with no actions
 * set can start a new cycle after one that failed and after one that succeeded. drain serves as a
 * barrier between steps.
 */
package util.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: each failed attempt is logged through android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class RetryExecutorTest {

    @Test
    public void retriesWithCappedExponentialDelaysThenRunsTheFailureAction() throws Exception {
        RetryExecutor executor = RetryExecutor.builder()
                .backoff(RetryExecutor.BackoffType.EXPONENTIAL)
                .initialDelay(50L)
                .maxDelay(100L)
                .maxAttempts(5)
                .build();
        // Holds the time since start at which each attempt began; the gaps between neighbouring
        // entries are the delays.
        List<Long> attemptTimes = new ArrayList<>();
        AtomicInteger successes = new AtomicInteger();
        CountDownLatch failed = new CountDownLatch(1);
        executor.setFailureAction(failed::countDown);
        executor.setSuccessAction(successes::incrementAndGet);

        long start = System.nanoTime();
        executor.execute(() -> {
            attemptTimes.add(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
            throw new IllegalStateException("down");
        });

        // Waits up to 5 s for the failure action, which must come after the fifth failed attempt.
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertEquals(5, attemptTimes.size());
        assertEquals(0, successes.get());
        // Delays 50, 100, then 200 and 400 capped at 100.
        long[] expected = {50, 100, 100, 100};
        for (int i = 0; i < expected.length; i++) {
            long gap = attemptTimes.get(i + 1) - attemptTimes.get(i);
            // The lower bound allows 5 ms early; the upper bound of 190 sits below the uncapped
            // 200 ms third delay, so a missing cap fails the test.
            assertTrue("gap " + i + " was " + gap, gap >= expected[i] - 5 && gap < 190);
        }
    }

    /** Waits until the shared scheduler has run what it holds: a fresh executor's action runs after it. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        RetryExecutor.builder().build().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void withNoActionsSetEachFinishedCycleLetsTheNextExecuteRun() throws Exception {
        // maxAttempts of 1 means one try and no retry.
        RetryExecutor executor = RetryExecutor.builder().maxAttempts(1).build();
        AtomicInteger runs = new AtomicInteger();
        executor.execute(() -> {
            runs.incrementAndGet();
            throw new IllegalStateException("down");
        });
        drain();
        executor.execute(runs::incrementAndGet); // after a cycle that failed
        drain();
        executor.execute(runs::incrementAndGet); // after one that succeeded
        drain();
        // Three runs: the failing one and both later ones, so neither finished cycle left the
        // executor unable to run again.
        assertEquals(3, runs.get());
    }
}
