/*
 * Keeps application-wide settings in static fields and turns a script name into the path of an
 * existing file. resolvePath reads none of the flags and relies only on FileUtils,
 * ExampleScripts.SCRIPT_EXTENSION and CalculatorConfig.folderName.
 */
package org.calmetix.scalar;

import android.app.Activity;
import util.AppLogger;
import util.FileUtils;

public abstract class AppSettings {

    /* ********************************************
     * Variables
     **********************************************/
    static String logTag = AppLogger.tagFor(AppSettings.class.getSimpleName());

    /**
     * The ten flags start false, the Java default for static booleans, until other code assigns
     * them.
     */
    static boolean loadScriptOnStart;
    static boolean flagD;
    static boolean showTipsAlways;
    static boolean flagF;
    static boolean padWithLastAnswer;
    static boolean showScrollDemo;
    static boolean showHelpIcon;
    static boolean flagJ;
    static boolean flagK;
    static boolean showFloatingImage;

    /**
     * Starts as the empty string rather than null.
     */
    static String lastPath = "";

    /**
     * Returns the first of four candidates that FileUtils.exists reports present: the name as
     * given, the name plus the script extension, the name under the configured folder of the root
     * directory, and that path plus the extension. For "demo" it checks "demo" first, then "demo"
     * with the extension, and so on. It returns "" for a null or empty name, or when no candidate
     * exists.
     */
    static String resolvePath(Activity act, String name) {
        if (name == null) {
            return "";
        }

        if (name.length() == 0) {
            return "";
        }

        String candidate = name;

        boolean exists = FileUtils.exists(candidate);
        if (exists) {
            return candidate;
        }

        candidate = name + ExampleScripts.SCRIPT_EXTENSION;
        exists = FileUtils.exists(candidate);
        if (exists) {
            return candidate;
        }

        String defaultRoot = FileUtils.getRootDir(act);
        String folder = CalculatorConfig.folderName;

        candidate = FileUtils.joinPath(defaultRoot, folder, name);
        exists = FileUtils.exists(candidate);
        if (exists) {
            return candidate;
        }

        candidate = FileUtils.joinPath(FileUtils.getRootDir(act), folder, name + ExampleScripts.SCRIPT_EXTENSION);
        exists = FileUtils.exists(candidate);
        if (exists) {
            return candidate;
        }

        return "";
    }



}
