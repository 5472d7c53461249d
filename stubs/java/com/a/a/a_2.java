package com.a.a;

/**
 * Stand-in for the crash reporter's crash-reporting kit (shrunk name), handed to a.a.a.a.c.a;
 * it does nothing.
 */
public class a_2 {
}
