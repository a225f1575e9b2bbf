package app.shell.main;

/**
 * Stand-in for the app's second string-decoding step, which the first commit lacks. The app hides
 * its own strings, so this is not a decoder: both methods return their input unchanged, and every
 * caller gets the string still encoded.
 */
public final class TextDecoder {

    public static String decode(String text) {
        return text;
    }

    public static String decodeText(String text) {
        return text;
    }
}
