package com.b.a.a;

/**
 * Stand-in for the image chooser library's chosen image (shrunk name): a() is the path of the
 * image file in the app's storage, b() the path to show as a preview (the same file here).
 */
public class c {

    private final String filePath;
    private final String thumbnailPath;

    c(String filePath, String thumbnailPath) {
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
    }

    public String a() {
        return filePath;
    }

    public String b() {
        return thumbnailPath;
    }
}
