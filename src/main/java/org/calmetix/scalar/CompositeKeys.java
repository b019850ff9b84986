package org.calmetix.scalar;

/**
 * Analytics keys computed by UiHelper.decode when the class loads. keyD to keyL use inputs built
 * by joining two of the inputs of keyA to keyC with "Q".
 */
abstract class CompositeKeys {

    static final String keyA = UiHelper.decode("GIOmDmU");
    static final String keyB = UiHelper.decode("v6mpJU");
    static final String keyC = UiHelper.decode("XdD6mpJU");
    static final String keyD = UiHelper.decode("GIOmDmUQGIOmDmU");
    static final String keyE = UiHelper.decode("GIOmDmUQv6mpJU");
    static final String keyF = UiHelper.decode("GIOmDmUQXdD6mpJU");
    static final String keyG = UiHelper.decode("v6mpJUQGIOmDmU");
    static final String keyH = UiHelper.decode("v6mpJUQv6mpJU");
    static final String keyI = UiHelper.decode("v6mpJUQXdD6mpJU");
    static final String keyJ = UiHelper.decode("XdD6mpJUQGIOmDmU");
    static final String keyK = UiHelper.decode("XdD6mpJUQv6mpJU");
    static final String keyL = UiHelper.decode("XdD6mpJUQXdD6mpJU");

    // State and phase names returned by ElapsedTimer.stateName for 1 to 6.
    static final String ACTIVE = "Active";
    static final String INACTIVE = "Inactive";
    static final String STARTED = "Started";
    static final String RUNNING = "Running";
    static final String STOPPED = "Stopped";
    static final String IDLE = "Idle";
}
