/*
 * Fourteen keys aliased to KeyStrings, so the launch data is named here without repeating its
 * text. KEY_11 is skipped, and IntentExtras uses it as the action key.
 */
package org.calmetix.scalar;

/**
 * Extra keys that NotificationActivity reads from its launch bundle: the push message's data
 * copied by ScalarFirebaseMessagingService, or the launcher bundle that CalculatorActivity
 * forwards. They are the KeyStrings keys, in the order KeyStrings declares them.
 */
abstract class NotificationExtras {

    /**
     * IntentExtras.title and body alias these two, so the service that fills the intent and this
     * reader always use the same keys.
     */
    static final String TITLE = KeyStrings.KEY_01;
    static final String BODY = KeyStrings.KEY_02;
    static final String EXTRA_TEXT_1 = KeyStrings.KEY_03;
    static final String EXTRA_TEXT_2 = KeyStrings.KEY_04;
    static final String EXTRA_TEXT_3 = KeyStrings.KEY_05;
    static final String CUSTOM_HTML = KeyStrings.KEY_06;
    static final String IMAGE_URL = KeyStrings.KEY_07;
    static final String CTA_URL = KeyStrings.KEY_08;
    static final String CTA_ACTIVITY = KeyStrings.KEY_09;
    static final String CTA_LABEL = KeyStrings.KEY_10;
    static final String EXTRA_VALUE_1 = KeyStrings.KEY_12;
    static final String EXTRA_VALUE_2 = KeyStrings.KEY_13;
    static final String EXTRA_VALUE_3 = KeyStrings.KEY_14;
    static final String EXTRA_VALUE_4 = KeyStrings.KEY_15;
}
