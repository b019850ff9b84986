// Stand-in for the User Messaging Platform's form error.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
