/*
 * Named stopwatches for timing code, kept in one shared list that every access locks. Calls
 * without a name act on the most recently registered counter, or on a new unregistered one named
 * "Counter 0" when the list is empty; calls with a name act on the first registered counter with
 * that name, or on a new unregistered one. Prepare or start registers a counter, stop and start
 * can alternate to accumulate time, and finish removes it, stops it and logs its total.
 */
package fr.ralrevex.android.fwk.utilitaires;

import java.util.Iterator;
import java.util.LinkedList;

public final class TraceUtils {

    private static final LinkedList<TraceUtils.Counter> _myCounters = new LinkedList<>();

    public static TraceUtils.Counter prepareCounter() {
        return prepareCounter(getCounter());
    }

    public static TraceUtils.Counter prepareCounter(String pName) {
        return prepareCounter(getCounter(pName));
    }

    public static TraceUtils.Counter startCounter() {
        return startCounter(getCounter());
    }

    public static TraceUtils.Counter startCounter(String pName) {
        return startCounter(getCounter(pName));
    }

    public static TraceUtils.Counter stopCounter() {
        return stopCounter(getCounter());
    }

    public static TraceUtils.Counter stopCounter(String pName) {
        return stopCounter(getCounter(pName));
    }

    public static TraceUtils.Counter finishCounter() {
        return finishCounter(getCounter());
    }

    public static TraceUtils.Counter finishCounter(String pName) {
        return finishCounter(getCounter(pName));
    }

    public static TraceUtils.Counter printCounter(String pTag) {
        return printCounter(pTag, getCounter());
    }

    public static TraceUtils.Counter printCounter(String pTag, String pName) {
        return printCounter(pTag, getCounter(pName));
    }

    private static TraceUtils.Counter prepareCounter(TraceUtils.Counter pCounter) {
        synchronized (_myCounters) {
            // Registering is skipped for a counter already in the list, but init still resets its
            // times to zero.
            if (!_myCounters.contains(pCounter)) {
                _myCounters.offer(pCounter);
            }
        }
        return pCounter.init();
    }

    private static TraceUtils.Counter startCounter(TraceUtils.Counter pCounter) {
        synchronized (_myCounters) {
            if (!_myCounters.contains(pCounter)) {
                // An unregistered counter is registered and reset before starting, while a
                // registered one keeps its accumulated time.
                prepareCounter(pCounter);
            }
        }
        return pCounter.begin();
    }

    public static TraceUtils.Counter stopCounter(TraceUtils.Counter pCounter) {
        return pCounter.end();
    }

    private static TraceUtils.Counter finishCounter(TraceUtils.Counter pCounter) {
        synchronized (_myCounters) {
            // Only a registered counter is stopped and logged; for an unknown one, such as the
            // fresh counter a failed lookup creates, nothing happens and it is just returned.
            if (_myCounters.remove(pCounter)) {
                stopCounter(pCounter);
                printCounter("finishCounter", pCounter);
            }
            return pCounter;
        }
    }

    private static TraceUtils.Counter printCounter(String pTag, TraceUtils.Counter pCounter) {
        return pCounter.print(pTag);
    }

    public static TraceUtils.Counter getCounter() {
        synchronized (_myCounters) {
            // The fallback is taken only when the list is empty, so its size is 0 and the default
            // name is always "Counter 0".
            return _myCounters.isEmpty() ? new TraceUtils.Counter("Counter " + _myCounters.size()) : _myCounters.getLast();
        }
    }

    public static TraceUtils.Counter getCounter(String pName) {
        synchronized (_myCounters) {
            Iterator<TraceUtils.Counter> iterator = _myCounters.iterator();

            TraceUtils.Counter cpt;
            do {
                if (!iterator.hasNext()) {
                    return new TraceUtils.Counter(pName);
                }

                cpt = iterator.next();
            } while(!cpt.name.equals(pName));

            return cpt;
        }
    }

    static class Counter {
        final String name;
        long begin;
        long end;

        Counter(String pName) {
            this.name = pName;
        }

        TraceUtils.Counter init() {
            // Both times at 0 mark a counter that has not run yet.
            this.end = this.begin = 0L;
            return this;
        }

        TraceUtils.Counter begin() {
            long now = getNow();
            // Shifts begin forward by the time since the last end, so pauses are excluded: begin
            // at 100 and stop at 150 give 50; restarting at 200 sets begin to 150, and stopping at
            // 230 gives 230 - 150 = 80, the two runs 50 + 30.
            this.begin += now - this.end;
            this.end = now;
            return this;
        }

        TraceUtils.Counter end() {
            this.end = getNow();
            return this;
        }

        long getCount() {
            // begin() and end() both leave end at least equal to begin, so this reads end - begin,
            // the time accumulated up to the last begin or end call rather than a live reading.
            long now = this.end >= this.begin?this.end:getNow();
            return now - this.begin;
        }

        TraceUtils.Counter print(String pTag) {
            // nanoTime counts nanoseconds, so dividing by 1,000,000 gives milliseconds: 2,500,000
            // ns logs as 2.5 ms.
            Utils.Logi("TraceUtils", pTag + " => (" + this.name + " : " + this.getCount() / 1000000.0D + " ms)");
            return this;
        }

        private static long getNow() {
            return System.nanoTime();
        }
    }
}
