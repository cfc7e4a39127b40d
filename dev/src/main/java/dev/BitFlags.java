package dev;

/** The bit flag helpers of {@link Flags}, under the name some callers use. */
public class BitFlags extends Flags {
}
