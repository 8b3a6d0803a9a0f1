/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage). No bucket here:
 * the bucket is the local folder named by the system property "firebase.storage.dir"
 * (default "stubs/firebase-storage").
 */
package com.google.firebase.storage;

import java.io.File;

/**
 * The app's storage bucket.
 */
public class FirebaseStorage {

    private static FirebaseStorage sInstance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "stubs/firebase-storage")), "");
    }
}
