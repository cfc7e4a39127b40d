package dev;

/** Helpers for bit flags held in an int. */
public class Flags {
    public static boolean isSet(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int clear(int flags, int flag) {
        return flags & ~flag;
    }
}
