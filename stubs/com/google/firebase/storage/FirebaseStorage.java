package com.google.firebase.storage;

// Stands in for Firebase Cloud Storage: objects are files under
// new File(System.getProperty("java.io.tmpdir"), "storage-stand-in").
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
