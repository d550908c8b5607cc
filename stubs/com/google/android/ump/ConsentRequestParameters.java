/*
 * Stand-in for the User Messaging Platform (consent SDK, not served by any registry): consent info
 * updates succeed, ads may be requested, and no consent form or privacy options form is required.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
