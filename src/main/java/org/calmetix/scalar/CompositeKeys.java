package org.calmetix.scalar;

/**
 * Analytics keys computed by UiHelper.reveal when the class loads. keyD to keyL use inputs built
 * by joining two of the inputs of keyA to keyC with "Q".
 */
abstract class CompositeKeys {

    static final String keyA = UiHelper.reveal("GIOmDmU");
    static final String keyB = UiHelper.reveal("v6mpJU");
    static final String keyC = UiHelper.reveal("XdD6mpJU");
    static final String keyD = UiHelper.reveal("GIOmDmUQGIOmDmU");
    static final String keyE = UiHelper.reveal("GIOmDmUQv6mpJU");
    static final String keyF = UiHelper.reveal("GIOmDmUQXdD6mpJU");
    static final String keyG = UiHelper.reveal("v6mpJUQGIOmDmU");
    static final String keyH = UiHelper.reveal("v6mpJUQv6mpJU");
    static final String keyI = UiHelper.reveal("v6mpJUQXdD6mpJU");
    static final String keyJ = UiHelper.reveal("XdD6mpJUQGIOmDmU");
    static final String keyK = UiHelper.reveal("XdD6mpJUQv6mpJU");
    static final String keyL = UiHelper.reveal("XdD6mpJUQXdD6mpJU");
}
