/*
 * Builds identifiers from a shared seven-digit counter followed by the current time in
 * milliseconds.
 */
package app.util;

public class IdGenerator {
    public static long timestamp;
    public static long sequence;

    /**
     * Synchronized so that concurrent callers get distinct counter values. The counter is
     * zero-padded to seven digits, so 42 gives "0000042". Once the increment reaches 10,000,000 it
     * wraps to 1, so "0000001" repeats.
     */
    synchronized public static String nextSequence() {
        sequence++;
        if (sequence < 10) {
            return "000000" + String.valueOf(sequence);
        }
        if (sequence < 100) {
            return "00000" + String.valueOf(sequence);
        }
        if (sequence < 1000) {
            return "0000" + String.valueOf(sequence);
        }
        if (sequence < 10000) {
            return "000" + String.valueOf(sequence);
        }
        if (sequence < 100000) {
            return "00" + String.valueOf(sequence);
        }
        if (sequence < 1000000) {
            return "0" + String.valueOf(sequence);
        }
        if (sequence < 10000000) {
            return String.valueOf(sequence);
        }
        sequence = 1;
        return "000000" + String.valueOf(sequence);
    }

    public static String generateId() {
        timestamp = System.currentTimeMillis();
        return nextSequence() + String.valueOf(timestamp);
    }
}
