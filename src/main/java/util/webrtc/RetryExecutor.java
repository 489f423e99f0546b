/*
 * Runs an action on a background scheduler and, when it throws, runs it again after a growing
 * delay until it succeeds or the attempt limit is reached. execute schedules the first try;
 * runAttempt counts and runs it, then on failure either reschedules through scheduleRetry or gives
 * up. The attempts counter is the shared state: it is the busy flag execute checks and the input
 * to computeDelay, and it is reset to zero on success or give-up before the success or failure
 * action runs.
 */
package util.webrtc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import logging.Logger;

public final class RetryExecutor {
    private static final Logger log = Logger.getLogger(RetryExecutor.class.getName());
    /**
     * Static and single-threaded, so scheduled tries of every RetryExecutor instance run one after
     * another on the same thread.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final AtomicLong attempts;
    private final long maxDelay;
    private final TimeUnit timeUnit;
    private final int maxAttempts;
    private final Transformer<Long, Long> delayFunction;
    private Runnable failureAction;
    private Runnable successAction;

    private RetryExecutor(BackoffType backoff, long initialDelay, long maxDelay, TimeUnit timeUnit, int maxAttempts) {
        this.attempts = new AtomicLong(0);
        this.maxDelay = maxDelay;
        this.timeUnit = timeUnit;
        this.maxAttempts = maxAttempts;
        // Any backoff other than EXPONENTIAL, including the null a Builder leaves when backoff is
        // never called, selects linear delay, which is 0 for the first try.
        this.delayFunction = backoff == BackoffType.EXPONENTIAL ?
                attempt -> exponentialDelay(initialDelay, attempt) :
                attempt -> linearDelay(initialDelay, attempt);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Reads attempts when scheduling, so the first try uses count 0. Example with exponential
     * backoff, initialDelay 500, maxDelay 10000: delays 500, 1000, 2000, 4000, 8000, then 16000
     * capped to 10000.
     */
    private long computeDelay() {
        return Math.min(delayFunction.apply(attempts.get()), maxDelay);
    }

    private static Long exponentialDelay(long initialDelay, Long attempt) {
        return Math.round(Math.pow(2, attempt)) * initialDelay;
    }

    private static Long linearDelay(long initialDelay, Long attempt) {
        return attempt * initialDelay;
    }

    private void runAttempt(Runnable action) {
        try {
            // Counted before running, so the count is non-zero while the action runs, which makes
            // execute drop new calls, and the check below sees this try.
            attempts.incrementAndGet();
            action.run();
            attempts.set(0);
            if (successAction != null) {
                successAction.run();
            }
        } catch (Exception e) {
            log.warn(String.format("Retrying action failed: %s.", e.getMessage()));
            // With maxAttempts 3 the action runs at most three times; the third failure resets the
            // count and runs failureAction instead of rescheduling.
            if (attempts.get() == maxAttempts) {
                attempts.set(0);
                if (failureAction != null) {
                    failureAction.run();
                }
            } else {
                scheduleRetry(action);
            }
        }
    }

    private void scheduleRetry(Runnable action) {
        scheduler.schedule(() -> runAttempt(action), computeDelay(), timeUnit);
    }

    public void execute(Runnable action) {
        // A non-zero count means a retry cycle is still running for this executor, so this call is
        // dropped.
        if (attempts.get() > 0) {
            return;
        }
        scheduleRetry(action);
    }

    public void setFailureAction(Runnable failureAction) {
        this.failureAction = failureAction;
    }

    public void setSuccessAction(Runnable successAction) {
        this.successAction = successAction;
    }

    public enum BackoffType { EXPONENTIAL }

    public static final class Builder {
        private BackoffType backoff;
        private long initialDelay;
        /**
         * The Builder has no timeUnit setter, so every built executor measures delays in
         * milliseconds.
         */
        private long maxDelay = 10000;
        private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        private int maxAttempts;

        public Builder backoff(BackoffType backoff) {
            this.backoff = backoff;
            return this;
        }

        public RetryExecutor build() {
            return new RetryExecutor(backoff, initialDelay, maxDelay, timeUnit, maxAttempts);
        }

        public Builder initialDelay(long initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder maxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public Builder maxDelay(long maxDelay) {
            this.maxDelay = maxDelay;
            return this;
        }
    }
}
