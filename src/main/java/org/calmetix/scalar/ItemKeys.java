/*
 * Four literal names; changing one changes the name reported for that item.
 */
package org.calmetix.scalar;

/**
 * Analytics screen names of the feedback dialog, the unknown consent status and the session
 * state, of the same kind as EventNames.
 */
abstract class ItemKeys {

    static final String sessionState = "SessionState";
    static final String consentUnknown = "ConsentUnknown";
    static final String feedbackSent = "FeedbackSent";
    static final String feedbackOpened = "FeedbackOpened";
}
