package com.fyber.fairbid.user;

import java.util.Calendar;
import java.util.Date;

/**
 * What the app tells the SDK about its user.
 */
public final class UserInfo {
    /**
     * Volatile so a value set on one thread is seen by readers on others; each setter replaces its
     * value whole.
     */
    private static volatile String userId;
    private static volatile Date birthDate;
    private static volatile Gender gender;

    public static void setUserId(String id) {
        userId = id;
    }

    /** The user id as the app set it, or null. */
    public static String getRawUserId() {
        return userId;
    }

    public static void setBirthDate(Date date) {
        birthDate = date;
    }

    /** The user's age in whole years today, or null when no birth date is set. */
    public static Integer getAgeFromBirthdate() {
        // Read the field once so a concurrent setBirthDate cannot change it between the null check
        // and its use.
        Date date = birthDate;
        if (date == null) {
            return null;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The birthday has not come yet this year, so the year difference is one too high: born on
        // day 15 of a month, on day 14 of that month the age drops by one.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
            && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    public static void setGender(Gender value) {
        gender = value;
    }

    /** The gender as the app set it, or null. */
    public static Gender getGender() {
        return gender;
    }

    private static volatile String postalCode;

    public static void setPostalCode(String value) {
        postalCode = value;
    }

    /** The user's postal code as the app set it, or null; InMobi hands it to its SDK. */
    public static String getPostalCode() {
        return postalCode;
    }
}
