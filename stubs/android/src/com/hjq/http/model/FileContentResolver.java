// Stand-in for EasyHttp (com.hjq.http, not served): a file that Android hands over as a Uri (a
// content Uri from Android 10 on). It uploads the Uri's bytes under the name given; its path is
// the Uri's path, so a file Uri's file can still be deleted.
package com.hjq.http.model;

import android.content.Context;
import android.net.Uri;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileContentResolver extends File {

    private final Context context;
    private final Uri uri;
    private final String fileName;

    public FileContentResolver(Context context, Uri uri, String fileName) {
        super(uri.getPath() != null ? uri.getPath() : fileName);
        this.context = context;
        this.uri = uri;
        this.fileName = fileName;
    }

    public InputStream openInputStream() throws IOException {
        return context.getContentResolver().openInputStream(uri);
    }

    @Override
    public String getName() {
        return fileName;
    }
}
