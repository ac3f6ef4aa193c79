package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// Stands in for a Firebase Cloud Storage reference: a file path under the stand-in root folder.
public class StorageReference {
    static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "storage-stand-in");

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The object at a relative path below this one ("a/b" allowed). */
    public StorageReference child(String childPath) {
        String joined = (path + "/" + childPath).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(joined);
    }

    /** Writes the bytes to this object's file; the task is already complete. */
    public UploadTask putBytes(byte[] bytes) {
        File file = new File(ROOT, path);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** The object's file:// Uri; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(ROOT, path);
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.forException(new Exception("Object does not exist at location."));
    }
}
