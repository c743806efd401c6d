/* Stand-in for Google Play services' Google+ API (a sign-in service, not rebuilt here): the
 * signed-in person; an account tells only its name, so the rest is unknown. */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String mName;

    public Person(String accountName) {
        mName = accountName;
    }

    public String getDisplayName() {
        return mName;
    }

    /**
     * Gives the account name, not the real profile id.
     */
    public String getId() {
        return mName;
    }

    public String getCurrentLocation() {
        return null;
    }

    public int getGender() {
        return 2;
    }

    public String getLanguage() {
        return null;
    }

    public String getBirthday() {
        return null;
    }

    public String getNickname() {
        return null;
    }

    public Image getImage() {
        return new Image();
    }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }
}
