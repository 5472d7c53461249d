package com.b.a.a;

/**
 * Stand-in for the image chooser library's listener (shrunk name): a(c) gets the chosen image,
 * a(String) an error text, a(d) a multiple pick (never made by this stand-in).
 */
public interface g {

    void a(c image);

    void a(String reason);

    void a(d images);
}
