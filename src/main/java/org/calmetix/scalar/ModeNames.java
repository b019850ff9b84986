package org.calmetix.scalar;

/**
 * The screen name of each mode set through BaseDrawerActivity.setMode. It names the screen in
 * analytics and the message log, and ends the keys of the screen's stored values.
 */
abstract class ModeNames {

    /**
     * Modes without a screen of their own (8, -1 and any other) share one name.
     */
    static String nameFor(int mode) {
        switch (mode) {
            case 1:
                return DialogKeys.keyCharlie;
            case 2:
                return DialogKeys.keyFoxtrot;
            case 3:
                return DialogKeys.keyJuliett;
            case 4:
                return DialogKeys.keyMike;
            case 5:
                return DialogKeys.keyLima;
            case 6:
                return DialogKeys.keyBravo;
            case 7:
                return DialogKeys.keyGolf;
            case 9:
                return DialogKeys.keyVictor;
            case 10:
                return DialogKeys.keyOmega;
            case 11:
                return DialogKeys.keySigma;
            case 12:
                return DialogKeys.keyTheta;
            default:
                return DialogKeys.keyPapa;
        }
    }
}
