package com.b.a.a;

/**
 * Stand-in for the image chooser library's result of a multiple pick (shrunk name). The app never
 * asks for several images, so this stand-in never makes one; it only names the type in g.
 */
public class d {
}
