/*
 * Holds the string constants that dialogs and screens use as their labels and keys: the screen and
 * dialog keys above the existing comment come from fixed strings passed through UiHelper.decode,
 * and those below are plain literals. ProFeatureDialog and ProgressDialog copy one key each into
 * their BaseDialog label.
 */
package org.calmetix.scalar;

/**
 * Holds only static fields and is never instantiated here, so callers read its keys straight
 * through the class name.
 */
abstract class DialogKeys {
    /**
     * Each decode call runs once, in declaration order, when the class is first initialized, and
     * the result is kept for the life of the process.
     */
    static final String keyAlpha = UiHelper.decode("O6DTDWvjj");
    static final String aboutScreen = UiHelper.decode("v0I8mv6mpJpmA");
    static final String calculatorScreen = UiHelper.decode("rDT68TDmIWv6mpJpmA");
    static final String keyDelta = UiHelper.decode("lUmrIdwpWFDmpIdZpDTIH");
    static final String keyEcho = UiHelper.decode("lUmMUSmZpDTIH");
    static final String graphScreen = UiHelper.decode("lWDjev6mpJpmA");
    static final String healthCheckScreen = UiHelper.decode("4UDTmereU62v6mpJpmA");
    static final String keyHotel = UiHelper.decode("PptmRpUnZpDTIH");
    /**
     * ProgressDialog assigns this key to its label in its constructor.
     */
    static final String progressDialogKey = UiHelper.decode("bWIHWUttZpDTIH");
    static final String scriptScreen = UiHelper.decode("O6Wpjmv6mpJpmA");
    static final String searchHelpDialogKey = UiHelper.decode("OUDW6e4UTjZpDTIH");
    static final String settingsScreen = UiHelper.decode("OUmmpdHtv6mpJpmA");
    static final String helpScreen = UiHelper.decode("4UTjv6mpJpmA");
    static final String keyNovember = UiHelper.decode("O6DTDWZpDTIH");
    static final String toastDialogKey = UiHelper.decode("MIDtmZpDTIH");
    static final String otherScreen = UiHelper.decode("5DtUZWDnUWv6mpJpmA");
    static final String keyQuebec = UiHelper.decode("kUttDHUPIHZpDTIH");
    static final String keyRomeo = UiHelper.decode("kUttDHUZpDTIH");
    static final String onboardingScreen = UiHelper.decode("id0IDWNpdHv6mpJpmA");
    /**
     * ProFeatureDialog assigns this key to its label in both of its constructors.
     */
    static final String proFeatureDialogKey = UiHelper.decode("bWI7UDm8WUZpDTIH");
    static final String keyUniform = UiHelper.decode("O6DTDWbWIZpDTIH");
    static final String videoScreen = UiHelper.decode("RpNUIv6mpJpmA");
    static final String keyWhiskey = UiHelper.decode("hdKIApdHO6DTDWZpDTIH");
    static final String keyXray = UiHelper.decode("lpJU7UUN0D62ZpDTIH");
    static final String keyYankee = UiHelper.decode("oDmUO6DTDWXdOmIWUZpDTIH");
    static final String keyZulu = UiHelper.decode("hdmUW7UUN0D62ZpDTIH");
    static final String purchaseScreen = UiHelper.decode("Xdvjjb8W6eDtUv6mpJpmA");
    static final String notificationScreen = UiHelper.decode("GImpwp6DmpIdv6mpJpmA");
    static final String manualScreen = UiHelper.decode("VtUWkDd8DTv6mpJpmA");

    // Labels of the other dialogs (BaseDialog.label) and the session screen name of AnalyticsLogger.
    static final String DEFAULT_LABEL = "dialog";
    /**
     * These literal fields are compile-time constants, so a read of one is inlined by the compiler
     * and does not by itself initialize the class or run the decode calls above.
     */
    static final String confirmation = "confirmation_dialog";
    static final String feedbackLabel = "feedback_dialog";
    static final String LIST_LABEL = "list_dialog";
    static final String logDialogKey = "log_dialog";
    static final String MESSAGE = "privacy_dialog";
    static final String textInput = "text_input_dialog";
    static final String sessionLabel = "session";
}
