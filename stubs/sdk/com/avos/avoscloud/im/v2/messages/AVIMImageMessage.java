/* Stand-in for the LeanCloud IM SDK (not served as a jar): an image message. Sending it uploads
 * the local file, that is copies it into the SDK's file store in the app's files directory, and
 * the copy's file URL becomes the message's file URL. */
package com.avos.avoscloud.im.v2.messages;

import android.net.Uri;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class AVIMImageMessage extends AVIMTypedMessage {
    private final String localFilePath;
    private String fileUrl;

    public AVIMImageMessage(String localFilePath) {
        super(AVIMReservedMessageType.ImageMessageType);
        this.localFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    protected void upload() throws IOException {
        if (fileUrl != null) {
            return;
        }
        if (localFilePath == null || !new File(localFilePath).isFile()) {
            throw new IOException("no image file at " + localFilePath);
        }
        if (AVOSCloud.applicationContext == null) {
            throw new IOException("AVOSCloud.initialize was not called");
        }
        File dir = new File(AVOSCloud.applicationContext.getFilesDir(), "avfiles");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = new File(localFilePath).getName();
        int dot = name.lastIndexOf('.');
        File stored = new File(dir, UUID.randomUUID().toString() + (dot >= 0 ? name.substring(dot) : ""));
        Files.copy(new File(localFilePath).toPath(), stored.toPath());
        fileUrl = Uri.fromFile(stored).toString();
    }
}
