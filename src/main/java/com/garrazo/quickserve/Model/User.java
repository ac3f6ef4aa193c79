package com.garrazo.quickserve.Model;

/**
 * A user's record as stored under Users/All_Users/<uid> and Users/<role>/<uid>.
 */
public class User {
    private String userId, fullNames, email, phoneNumber, profileImageUrl, status;

    public User() {
        // Needed by the database mapper
    }

    public String getUserId() {
        return userId;
    }

    public String getFullNames() {
        return fullNames;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getStatus() {
        return status;
    }
}
