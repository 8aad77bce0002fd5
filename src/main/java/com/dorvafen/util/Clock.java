package com.dorvafen.util;

/**
 * Provide a convenient way to get current durations.
 */
public final class Clock {
    // How many nanoseconds are there in a millisecond?
    private static final long NANOS_PER_MILLI = 1000_000;

    // Not instantiable
    private Clock() {
    }

    /**
     * Get the current monotonic system time, converted to milliseconds.
     *
     * @return System time, in milliseconds
     */
    public static long currentMillis() {
        // nanoTime has an arbitrary origin, so results are only meaningful as differences within
        // one process.
        return System.nanoTime() / NANOS_PER_MILLI;
    }
}
