/*
 * Constant action keys for analytics. The first group comes from UiHelper.decode during class
 * initialization, so an exception there surfaces as an ExceptionInInitializerError the first time
 * the class is used. The second group are plain literal suffixes.
 */
package org.calmetix.scalar;

/**
 * Analytics action keys passed to AnalyticsLogger together with a view name. Each value is
 * computed once, by UiHelper.decode, when the class loads.
 */
abstract class ActionKeys {

    /**
     * AnimationHelper logs this when the menu button is tapped or a rotating image is clicked, and
     * ButtonBinder logs it for each click on a locked control.
     */
    static final String clickEventKey = UiHelper.decode("rTp62");
    /**
     * Logged by ButtonBinder's long-click handlers, which then pass on to recordAction.
     */
    static final String longClickEventKey = UiHelper.decode("PIdHrTp62");
    static final String keyC = UiHelper.decode("MUSmhNpm");
    static final String keyD = UiHelper.decode("MI86e");
    static final String keyE = UiHelper.decode("kImpId");
    static final String keyF = UiHelper.decode("rWUDmU");
    static final String keyG = UiHelper.decode("ijUd");
    /**
     * Logged when the menu button is released after being dragged rather than tapped.
     */
    static final String dragEventKey = UiHelper.decode("kIJU");
    static final String keyI = UiHelper.decode("OmDWm");
    static final String keyJ = UiHelper.decode("oUtmDWm");
    static final String keyK = UiHelper.decode("oUt8FU");
    static final String keyL = UiHelper.decode("bD8tU");
    static final String keyM = UiHelper.decode("OmIj");
    static final String keyN = UiHelper.decode("ZUtmWIA");
    static final String keyO = UiHelper.decode("OUTU6m");
    static final String keyP = UiHelper.decode("PIDN");
    static final String keyQ = UiHelper.decode("OUdN");

    // Suffixes of the other events. Names that share a value log the same action.
    static final String showEventKey = "Shown";
    static final String shownEventKey = "Shown";
    static final String displayEventKey = "Shown";
    static final String dialogShownKey = "Shown";
    static final String SHOW = "Shown";
    static final String tipShown = "TipShown";
    static final String openEventKey = "Open";
    static final String itemClickEventKey = "ItemClick";
    static final String exampleSelected = "ItemClick";
    static final String inputEventKey = "TextLength";
    static final String textLengthKey = "TextLength";
    static final String textChanged = "TextChanged";
    static final String focusChangeEventKey = "FocusChange";
    static final String pageIndexEventKey = "Page";
    static final String slideEventKey = "Slide";
    static final String itemTitleKey = "Title";
    static final String consentEventKey = "Consent";
    static final String returnVisitKey = "ReturnVisit";
    static final String fileLoaded = "FileLoaded";
    static final String CONFIRM = "Confirm";
    static final String CHANGE = "Change";
}
