/*
 * String helpers shared by the package: null-tolerant comparison and trimming, delimiter
 * splitting, a char-array substring search, wildcard matching built on regular expressions,
 * recursive macro expansion, HTML stripping with precompiled patterns, and conversion between
 * arrays and comma-joined text. Constant texts and patterns are built once when the class loads,
 * by passing stored strings through decodeToChars and then decodeToString. Every loop checks the
 * public static flag loopBreak and stops early when it is true, so one assignment affects all
 * methods at once. expandMacro and getMacroValue call each other and share a stack of keys under
 * expansion.
 */
package dev.util;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * expandMacro matches its first two characters to open a macro and strips its full length from
     * the front of the key.
     */
    public final static String MACRO_START = decodeToString(decodeToChars(""));

    /**
     * Only its first character is tested to close a macro in expandMacro; its length is stripped
     * from the end of the key.
     */
    public final static String MACRO_END = "";

    /**
     * Assigned in the static block; stays null if compiling fails there.
     */
    protected static Pattern HTML_CLEANUP_PATTERN;
    protected static Pattern HTML_A_TAGS_PATTERN;

    protected static Pattern HTML_REMOVE_START_END_TAGS;

    public final static String BYTE_DELIMITER = ",";

    public final static String OBJECT_DELIMITER = ",";
    /**
     * Shared by every thread and method; setting it true makes each loop in this class stop at its
     * current pass.
     */
    public static boolean loopBreak = false;

    /**
     * Ten constant texts used by index: 0 and 3 prefix exception messages, 1 is the format for
     * quote, 2 is the regex that smartFormat replaces with a space, 4 to 7 build like patterns, 8
     * is the replacement in removeHTMLStartEndTags, and 9 is the prefix toHex writes.
     */
    private static final String[]encodedStrings = new String[]{

            decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
           ,decodeToString(decodeToChars(""))
    };

    static {

        String s = decodeToString(decodeToChars(""));
        // If a compile throws, the trace is printed and that pattern and any later ones stay null,
        // so the matching HTML method would throw NullPointerException.
        try {
            HTML_CLEANUP_PATTERN = Pattern.compile(s, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            s = decodeToString(decodeToChars(""));
            HTML_A_TAGS_PATTERN = Pattern.compile(s, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

            s = decodeToString(decodeToChars(""));
            HTML_REMOVE_START_END_TAGS = Pattern.compile(s, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts to at most n characters, for example ("hello", 3) gives "hel"; null passes through, and
     * a negative n with non-empty text makes substring throw.
     */
    public static String trim(String s, int n) {
        return s != null ? (s.length() > n ? s.substring(0, n) : s) : s;
    }

    /**
     * Whitespace-only text counts as no value, as does null.
     */
    public static boolean noValue(String s) {
        return (s == null || "".equals(s.trim()));
    }

    public static boolean hasValue(String s) {
        return (!noValue(s));
    }

    /**
     * Only the exact empty string is treated like null; "  " still differs from null.
     */
    public static boolean equalsIgnoreEmpty(String s1, String s2) {
        return equals("".equals(s1) ? null : s1, "".equals(s2) ? null : s2);
    }

    /**
     * When exactly one side is null, the non-null side's equals gets null and returns false.
     */
    public static boolean equals(String s1, String s2) {
        return ((s1 == null && s2 == null) ?
                true : ((s1 != null) ? s1.equals(s2) : s2.equals(s1)));

    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        return ((s1 == null && s2 == null) ?
                true : ((s1 != null) ? s1.equalsIgnoreCase(s2) : s2.equalsIgnoreCase(s1)));

    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static String[] parseString(String string, char delimiter) {
        // Null or empty input yields null, not an empty array.
        if ((string != null) && (string.length() > 0)) {
            char[] symbols = string.toCharArray();
            // Counting delimiters first sizes the array exactly, one slot more than the
            // delimiters.
            int delimiterCount = 0;
            for (int i = 0; i < symbols.length; i++) {
                char symbol = symbols[i];
                if (symbol == delimiter)
                    delimiterCount++;
                if (loopBreak) break;
            }
            if (delimiterCount > 0) {
                String[] parsed = new String[delimiterCount + 1];
                int valueCount = 0;
                int from = 0;
                // Each piece is trimmed; empty pieces are kept, so "a, b,,c" with ',' gives
                // ["a","b","","c"].
                do {
                    int to = string.indexOf(delimiter, from);
                    if (to < 0) {
                        parsed[valueCount] = string.substring(from).trim();
                        break;
                    } else {
                        parsed[valueCount++] = string.substring(from, to).trim();
                    }
                    from = to + 1;
                    if (loopBreak) break;
                } while (true);
                return parsed;
            } else {
                return new String[]{string};
            }
        } else {
            return null;
        }
    }

    /**
     * Skips every leading char up to and including the space (controls too), the same test
     * String.trim uses; null input throws NullPointerException.
     */
    public static String trimLeading(String str) {
        int len = str.length();
        int st = 0;
        int off = 0;
        char[] val = str.toCharArray();

        while ((st < len) && (val[off + st] <= ' ')) {
            st++;
            if (loopBreak) break;
        }

        return (st > 0) ? str.substring(st, len) : str;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static String removeNotSymbols(String s){
        // Drops ISO control characters anywhere in the text, then trims the ends.
        char[] chars = s.toCharArray();
        String s_out = "";
        for (int i=0; i< chars.length; i++){
            if (!Character.isISOControl(chars[i])) s_out += chars[i];
            if (loopBreak) break;
        }
        return s_out.trim();
    }

    public static String trimTrailing(String str) {
        int len = str.length();
        int st = 0;
        int off = 0;
        char[] val = str.toCharArray();
        // Compares the last remaining char and shrinks len until a char above the space is found
        // or nothing is left.
        while ((st < len) && (val[off + len - 1] <= ' ')) {
            len--;
            if (loopBreak) break;
        }
        return str.substring(st, len);
    }

    /**
     * Same contract as String.indexOf: a negative start is clamped to 0, an empty target returns
     * the start, and a start at or past the end returns -1 except 0 when source, target and start
     * are all empty.
     */
    public static int indexOf(char[] source, char[] target, int fromIndex) {
        if (fromIndex >= source.length) {
            return (source.length == 0 && fromIndex == 0 && target.length == 0) ? 0 : -1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (target.length == 0) {
            return fromIndex;
        }

        char first = target[0];
        // Last index where a match can begin; positions beyond it cannot hold the whole target.
        int max = source.length - target.length;

        for (int i = fromIndex; ; i++) {
            /* Look for first character. */
            if (i <= max) {
                if (source[i] != first) {
                    while (++i <= max && source[i] != first) {
                        if (loopBreak) break;
                    }
                    if (loopBreak) break;
                }
            } else break;
            if (i <= max) {
                int j = i + 1;
                int end = j + target.length - 1;
                // Compares the remaining target chars; for source "abcabc", target "ca", i=2 gives
                // j=3, end=4, source[3]=='a' so j reaches end and 2 is returned.
                for (int k = 1; j < end && source[j] == target[k]; j++, k++) {
                    if (loopBreak) break;
                }
                if (loopBreak) break;

                if (j == end) {
                    return i;
                }
            } else break;
        }
        return -1;
    }

    public static int indexOf(char[] source, char[] target) {
        return indexOf(source, target, 0);
    }

    public static int indexOf(char[] source, String target, int fromIndex) {
        return indexOf(source, target.toCharArray(), fromIndex);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int indexOf(char[] source, String target) {
        return indexOf(source, target, 0);
    }


    public static Pattern getLikePattern(String match) {
        StringBuffer bufMatch = new StringBuffer();

        // Delimiters are returned as tokens too, so each one maps to its own regex fragment while
        // other tokens are wrapped between two fixed fragments.
        StringTokenizer st = new StringTokenizer(match, encodedStrings[6], true);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("")) {
                bufMatch.append("");
            } else {
                if (token.equals("")) {
                    bufMatch.append(encodedStrings[4]);
                } else {
                    bufMatch.append(encodedStrings[5] + token + encodedStrings[7]);
                }
            }
            if (loopBreak) break;
        }
        // The pattern is rebuilt on every call; matches() in like requires the whole string to
        // fit.
        return Pattern.compile(bufMatch.toString());
    }

    public static boolean like(String s, String match) {
        return (s != null) ? getLikePattern(match).matcher(s).matches() : false;
    }

    public static boolean likeIgnoreCase(String s, String match) {
        // Both the text and the pattern source are lowercased, so case is ignored without a regex
        // flag.
        return (s != null) ? getLikePattern(match.toLowerCase()).matcher(s.toLowerCase()).matches() : false;
    }

    public static String expandMacro(String s, Map macros) {
        return expandMacro(s, macros, true);
    }

    /**
     * Rewrites the given array in place and returns that same array; null passes through.
     */
    public static String[] toMacro(String[] macro_names) {
        for (int i = 0; macro_names != null && i < macro_names.length; i++) {
            macro_names[i] = MACRO_START + macro_names[i] + MACRO_END;
            if (loopBreak) break;
        }
        return macro_names;
    }

    public static String expandMacro(String s, Map macros, boolean resultBlankIfMissingOrEmpty) {
        // A fresh stack per top-level call, used for cycle detection.
        return expandMacro(s, macros, resultBlankIfMissingOrEmpty, new Stack());
    }


    protected static String expandMacro(String s, Map macros, boolean resultBlankIfMissingOrEmpty, Stack macrosStack) {
        StringBuffer out = new StringBuffer();
        boolean macroStart = false;
        int startIndex = -1;
        // Each char is copied to out first, so when a macro closes its full text sits at the tail
        // of out and can be replaced there.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            out.append(ch);
            if (ch == MACRO_START.charAt(0)) {
                // At least two chars must follow the opener; a later opener before a closer moves
                // startIndex to it.
                if (i < chars.length - 2 && chars[i + 1] == MACRO_START.charAt(1)) {
                    macroStart = true;
                    startIndex = i;
                }
            } else if (ch == MACRO_END.charAt(0) && macroStart) {
                String macro = s.substring(startIndex, i + 1);
                String key = macro.substring(MACRO_START.length(), macro.length() - MACRO_END.length());
                // A null value means the key is missing from the map; a present value is already
                // fully expanded.
                String value = getMacroValue(key, macros, resultBlankIfMissingOrEmpty, macrosStack);

                if (value == null) {
                    if (resultBlankIfMissingOrEmpty) {
                        value = "";
                    } else {
                        throw new IllegalStateException(encodedStrings[3] + macro);
                    }
                }
                out.replace(out.length() - macro.length(), out.length(), value);
                macroStart = false;
                startIndex = -1;
            }
            if (loopBreak) break;
        }
        return out.toString();
    }


    /**
     * A key already on the stack is being expanded higher up, so reaching it again means a cycle,
     * reported with an IllegalStateException.
     */
    protected static String getMacroValue(String key, Map macros, boolean resultBlankIfMissingOrEmpty, Stack macrosStack) {
        if (macrosStack.contains(key)) {
            throw new IllegalStateException(encodedStrings[0] + key);
        }
        // Map values must be Strings, or the cast throws ClassCastException.
        String value = (String) macros.get(key);
        if (value != null) {
            macrosStack.push(key);
            String expandedValue = expandMacro(value, macros, resultBlankIfMissingOrEmpty, macrosStack);
            macrosStack.pop();
            // Expands repeatedly until a pass changes nothing, pushing the key around each pass so
            // cycles through it are still caught.
            do {
                if (value.equals(expandedValue)) {
                    break;
                }
                value = expandedValue;
                macrosStack.push(key);
                expandedValue = expandMacro(value, macros, resultBlankIfMissingOrEmpty, macrosStack);
                macrosStack.pop();
                if (loopBreak) break;
            } while (true);
        }
        return value;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static String cleanupHTML(String html) {
        return HTML_CLEANUP_PATTERN.matcher(html).replaceAll("");
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static String removeHTMLATags(String html) {
        return HTML_A_TAGS_PATTERN.matcher(html).replaceAll("");
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static String removeHTMLStartEndTags(String html) {
        return HTML_REMOVE_START_END_TAGS.matcher(html).replaceAll(encodedStrings[8]);
    }

    /**
     * Writes signed decimal values, so {1, -2} becomes "1,-2".
     */
    public static String toString(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if (s.length() > 0) s.append(BYTE_DELIMITER);
            s.append(bytes[i]);
            if (loopBreak) break;
        }
        return s.toString();
    }

    public static byte[] toBytes(String bytes) {
        // Each piece is trimmed and must be in -128..127, or parseByte throws
        // NumberFormatException; an empty string yields one empty piece and also throws.
        String bytes_strings[] = bytes.split(BYTE_DELIMITER);
        byte[] bytes_out = new byte[bytes_strings.length];
        for (int i = 0; i < bytes_strings.length; i++) {
            bytes_out[i] = Byte.parseByte(bytes_strings[i].trim());
            if (loopBreak) break;
        }
        return bytes_out;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static String toString(Object[] objects) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            // A comma is added only once the buffer is non-empty, so {"a", null, "c"} gives "a,,c"
            // while {null, "b"} gives "b".
            if (s.length() > 0) s.append(OBJECT_DELIMITER);
            s.append((objects[i]) != null ? objects[i].toString() : "");
            if (loopBreak) break;
        }
        return s.toString();
    }

    public static String toHex(String s){
        StringBuffer buf = new StringBuffer();
        char[] chars = s.toCharArray();
        for (int i=0; i< chars.length; i++){
            // Only chars above 255 are rewritten as the prefix plus lowercase hex, for example
            // 0x4E2D becomes the prefix plus "4e2d"; others are copied unchanged.
            if (chars[i] > 255)
                buf.append(encodedStrings[9] + Integer.toHexString(chars[i]));
            else buf.append(chars[i]);
            if (loopBreak) break;
        }
        return buf.toString();
    }

    public static String smartFormat(MessageFormat needMessageFormat, Object[] params){
        // Nulls are replaced in the caller's array itself, so the caller sees the empty strings
        // afterwards.
        for (int i =0; i < params.length; i++){
            if (params[i] == null) params[i] = "";
            if (loopBreak) break;
        }
        return needMessageFormat.format(params).trim().replaceAll(encodedStrings[2], " ");
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static String quote(String s){
        return String.format(encodedStrings[1], s);
    }

    // First stage of decoding the obfuscated string constants: single-character input gets its char flipped.
    private static char[] decodeToChars(String s) {
        char[] cc = s.toCharArray();
        // Runs at most once, since the inner branch always breaks; empty or longer arrays come
        // back untouched.
        while (cc.length == 1) {
            if (cc.length > 0) {
                cc[0] = (char) (cc[0] ^ 120);
                break;
            }
        }
        return cc;
    }

    // Second stage: every char is xor-ed with a key chosen by its position.
    private static String decodeToString(char[] cc) {
        int i = 0;
        while (i < cc.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 120;
                    break;
            }
            // The array is changed in place, so the input array is consumed.
            cc[i] = (char) (cc[i] ^ key);
            i++;
        }
        // Interning makes equal decoded constants share one String instance.
        return (new String(cc)).intern();
    }

}
