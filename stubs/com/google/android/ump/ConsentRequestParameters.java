// Stand-in for the User Messaging Platform's consent request parameters.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    /** Builder of the parameters. */
    public static class Builder {
        /** Sets whether the user is tagged as under the age of consent. */
        public Builder setTagForUnderAgeOfConsent(boolean value) {
            // The value is dropped; the real builder keeps it.
            return this;
        }

        /** Builds the parameters. */
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
