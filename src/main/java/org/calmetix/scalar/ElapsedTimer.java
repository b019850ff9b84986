package org.calmetix.scalar;

import util.AppLogger;

/**
 * Sums the time spent outside state 2 over all runs. The phase is derived from the last
 * transition: 2 to other is 3, other to other is 4, other to 2 is 5, 2 to 2 is 6.
 */
class ElapsedTimer {

    static String TAG = AppLogger.tagFor(ElapsedTimer.class.getSimpleName());

    int state = 2;

    private int previousState = 2;

    private long lastChangeTime = System.currentTimeMillis();

    private long previousChangeTime = lastChangeTime;

    /**
     * -1 means no run is in progress.
     */
    private long runStartTime = -1;

    int phase = 6;

    private long accumulatedMillis = 0L;

    static String stateName(int state) {

        String result;

        switch (state) {

            case 1:

                result = CompositeKeys.ACTIVE;

                break;

            case 2:

                result = CompositeKeys.INACTIVE;

                break;

            case 3:

                result = CompositeKeys.STARTED;

                break;

            case 4:

                result = CompositeKeys.RUNNING;

                break;

            case 5:

                result = CompositeKeys.STOPPED;

                break;

            case 6:

                result = CompositeKeys.IDLE;

                break;

            // Unknown states map to an empty string.
            default:

                result = "";

        }

        return result;

    }

    private void updatePhase() {

        // Coming from state 2, a change to any other state starts a run.
        if (previousState == 2) {

            if (state != 2) {

                phase = 3;

                // Set up the starting time for the counter

                runStartTime = lastChangeTime;

            } else {

                phase = 6;

            }

        } else {

            // A return to state 2 closes the run and adds its length to the total.
            if (state == 2) {

                phase = 5;

                // Save the accumulated time for the next run

                accumulatedMillis += lastChangeTime - runStartTime;

                runStartTime = -1;

            } else {

                phase = 4;

            }

        }

    }

    long elapsedMillis() {

        long currentRun = 0L;

        // Phases 3 and 4 count the open run. Example: 2 to 1 at t=0 gives phase 3, and a read at
        // t=1000 adds 1000 ms. 1 to 1 at t=1000 gives phase 4, and a read at t=3000 adds 3000 ms.
        // 1 to 2 at t=5000 adds 5000 ms to the total.
        if (phase == 3 || phase == 4) {

            currentRun = System.currentTimeMillis() - runStartTime;

        }

        // The result is the sum of the accumulated time and the elapsed time for the running timer

        return accumulatedMillis + currentRun;

    }

    long elapsedSeconds() {

        // Integer division truncates, so 1999 ms gives 1 second.
        return elapsedMillis() / 1000;

    }

    boolean isActive() {

        return state == 1;

    }

    void setState(int newState) {

        // The previous state must be saved before the new one is set, because updatePhase compares
        // the two.
        previousState = state;

        state = newState;

        previousChangeTime = lastChangeTime;

        // Current epoch in milliseconds.

        lastChangeTime = System.currentTimeMillis();

        updatePhase();

    }

}
