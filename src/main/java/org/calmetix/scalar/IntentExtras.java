/*
 * Four keys; title and body come from NotificationExtras, so sender and reader agree.
 */
package org.calmetix.scalar;

/**
 * Extra keys that ScalarFirebaseMessagingService puts into the intent for NotificationActivity.
 * Title and body go under the keys NotificationActivity reads them from.
 */
abstract class IntentExtras {

    static final String title = NotificationExtras.TITLE;
    static final String body = NotificationExtras.BODY;
    /**
     * KEY_11, the one KeyStrings key that NotificationExtras leaves out.
     */
    static final String action = KeyStrings.KEY_11;
    static final String preferenceSet = "preference_set";
}
