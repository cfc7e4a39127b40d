package dev.util;

import java.util.ArrayList;
import java.util.List;

/** Splits a string into the parts between a delimiter character; empty parts are kept. */
public class DelimiterStringTokenizer {
    private final char delimiter;

    public DelimiterStringTokenizer(char delimiter) {
        this.delimiter = delimiter;
    }

    public List tokenize(String s) {
        List result = new ArrayList();
        int from = 0;
        int to;
        while ((to = s.indexOf(delimiter, from)) >= 0) {
            result.add(s.substring(from, to));
            from = to + 1;
        }
        result.add(s.substring(from));
        return result;
    }
}
