/*
 * Plain data holder that the database mapper fills by name from a Product_Post child; it has
 * getters only, so code reads posts through it but never writes them.
 */
package com.garrazo.quickserve.Model;

/**
 * A product post as stored under Product_Post/<postId>.
 */
public class ProductPost {
    /**
     * Each name must match the stored key, for example productCategory or userTown; stored keys
     * with no field here, such as pLikes, are ignored when a post is read.
     */
    private String postId, userId, userName, userPhoneNumber, productCategory, specificType,
            productDescription, userTown, userResidentialLocation, postImage;

    public ProductPost() {
        // Needed by the database mapper
    }

    public String getPostId() {
        return postId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getSpecificType() {
        return specificType;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getUserTown() {
        return userTown;
    }

    public String getUserResidentialLocation() {
        return userResidentialLocation;
    }

    /**
     * The image's URL, or "noImage".
     */
    public String getPostImage() {
        return postImage;
    }
}
