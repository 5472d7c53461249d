package com.b.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the image chooser library's manager (shrunk name). Built with the fragment, the
 * request code (294 camera, 291 gallery) and a thumbnail flag (unused: the
 * preview is the image file itself). c() starts the camera or gallery
 * for a result and returns the camera's output path (null for the gallery); a(path) gives a
 * rebuilt manager that path back; a(requestCode, data) takes the result: the camera's photo file,
 * or the gallery's picked Uri copied into the app's storage, goes to the listener as a c.
 * The work is done at once on the calling thread.
 */
public class h {

    private static final int CAPTURE_PICTURE = 294;

    private final Fragment fragment;
    private final int type;
    private g listener;
    private String filePath;

    public h(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
    }

    public void a(g listener) {
        this.listener = listener;
    }

    public void a(String filePath) {
        this.filePath = filePath;
    }

    public String c() {
        Intent intent;
        if (type == CAPTURE_PICTURE) {
            filePath = newFile(fragment.getActivity()).getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        } else {
            filePath = null;
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        fragment.startActivityForResult(intent, type);
        return filePath;
    }

    public void a(int requestCode, Intent data) {
        if (requestCode != type || listener == null) {
            return;
        }
        try {
            if (type != CAPTURE_PICTURE) {
                if (data == null || data.getData() == null) {
                    listener.a("Nie wybrano zdjęcia");
                    return;
                }
                filePath = copy(fragment.getActivity(), data.getData());
            }
            if (filePath == null || new File(filePath).length() == 0) {
                listener.a("Brak zdjęcia");
                return;
            }
            listener.a(new c(filePath, filePath));
        } catch (IOException e) {
            listener.a("Nie udało się zapisać zdjęcia");
        }
    }

    private static File newFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private static String copy(Context context, Uri uri) throws IOException {
        File file = newFile(context);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
