package org.calmetix.scalar;

/**
 * Analytics action keys passed to AnalyticsLogger together with a view name. Each value is
 * computed once, by UiHelper.reveal, when the class loads.
 */
abstract class ActionKeys {

    static final String clickEventKey = UiHelper.reveal("rTp62");
    static final String longClickEventKey = UiHelper.reveal("PIdHrTp62");
    static final String keyC = UiHelper.reveal("MUSmhNpm");
    static final String keyD = UiHelper.reveal("MI86e");
    static final String keyE = UiHelper.reveal("kImpId");
    static final String keyF = UiHelper.reveal("rWUDmU");
    static final String keyG = UiHelper.reveal("ijUd");
    static final String dragEventKey = UiHelper.reveal("kIJU");
    static final String keyI = UiHelper.reveal("OmDWm");
    static final String keyJ = UiHelper.reveal("oUtmDWm");
    static final String keyK = UiHelper.reveal("oUt8FU");
    static final String keyL = UiHelper.reveal("bD8tU");
    static final String keyM = UiHelper.reveal("OmIj");
    static final String keyN = UiHelper.reveal("ZUtmWIA");
    static final String keyO = UiHelper.reveal("OUTU6m");
    static final String keyP = UiHelper.reveal("PIDN");
    static final String keyQ = UiHelper.reveal("OUdN");
}
