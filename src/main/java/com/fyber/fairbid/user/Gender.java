package com.fyber.fairbid.user;

/**
 * The user's gender as the app tells it, with the code the auction request carries.
 */
public enum Gender {
    UNKNOWN("u"),
    MALE("m"),
    FEMALE("f");

    /**
     * The single letter the auction request carries; UNKNOWN sends "u" rather than leaving the
     * field out.
     */
    public final String code;

    Gender(String code) {
        this.code = code;
    }
}
