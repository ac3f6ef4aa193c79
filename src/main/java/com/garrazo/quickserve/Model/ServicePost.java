package com.garrazo.quickserve.Model;

/**
 * A customer's service request as stored under Customer_Post_Request/<key>.
 */
public class ServicePost {
    private String userId, userPhoneNumber, userDp;

    public ServicePost() {
        // Needed by the database mapper
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public String getUserDp() {
        return userDp;
    }
}
