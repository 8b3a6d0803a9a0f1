/*
 * Stand-in for Cloud Storage for Firebase (firebase-storage), StorageReference: a path in the
 * bucket, whose object is the file at that path under the bucket's local folder.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A path of an object in the bucket.
 */
public class StorageReference {

    private final File mBucket;
    private final String mPath;

    StorageReference(File bucket, String path) {
        mBucket = bucket;
        mPath = path;
    }

    /** The reference of a path below this one. */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(mBucket, mPath.isEmpty() ? child : mPath + "/" + child);
    }

    public String getPath() {
        return "/" + mPath;
    }

    /** Downloads the object's bytes; fails when it is missing or larger than the limit. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = new File(mBucket, mPath);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + getPath()));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).mBucket.equals(mBucket)
                && ((StorageReference) other).mPath.equals(mPath);
    }

    @Override
    public int hashCode() {
        return mBucket.hashCode() * 31 + mPath.hashCode();
    }

    @Override
    public String toString() {
        return "gs://" + mBucket.getName() + getPath();
    }
}
