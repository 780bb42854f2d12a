/*
 * Turns a wildcard string, where * and ? are wildcards and a backslash escapes them, into a
 * java.util.regex pattern string, and also keeps the plain unescaped text while no wildcard has
 * been seen. process scans the input with a three-state machine and calls private append helpers
 * that wrap each literal run in \Q...\E. isRegExp tells whether a wildcard was found, and toString
 * returns either the regex or the literal text to match.
 */
package com.miremex.search;

/**
 * This class is responsible for transforming a wildcard string into a regular
 * expression string, which could be used in the Pattern.compile() method.
 * 
 * Supports the '*' and '?' characters. Escaping is performed with the '\'
 * character. Other characters following '\' are not escaped.
 */
public class WildcardPattern {

    /**
     * Example: a*b gives \Qa\E.*\Qb\E with isRegExp true, while ab gives the regex \Qab\E but
     * toString returns ab.
     */
    public static WildcardPattern process(final String pattern) {

        WildcardPattern regexp = new WildcardPattern(pattern.length());

        int state = STATE_NORMAL;

        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            switch (state) {
            case STATE_NORMAL:
                switch (ch) {
                case '\\':
                    regexp.beginQuote();
                    state = STATE_ESCAPED;
                    break;
                case '*':
                case '?':
                    regexp.appendWildcard(ch);
                    break;
                default:
                    regexp.beginQuote();
                    regexp.appendChar(ch);
                    state = STATE_LITERAL;
                }
                break;
            case STATE_LITERAL:
                switch (ch) {
                case '\\':
                    state = STATE_ESCAPED;
                    break;
                case '*':
                case '?':
                    regexp.endQuote();
                    regexp.appendWildcard(ch);
                    state = STATE_NORMAL;
                    break;
                default:
                    regexp.appendChar(ch);
                    break;
                }
                break;
            // After a backslash, a wildcard or a backslash is kept alone, so \* is a literal star;
            // any other character keeps its backslash too, so \d means a backslash and then d.
            case STATE_ESCAPED:
                switch (ch) {
                case '\\':
                case '*':
                case '?':
                    regexp.appendChar(ch);
                    state = STATE_LITERAL;
                    break;
                default:
                    regexp.appendChar('\\');
                    regexp.appendChar(ch);
                    state = STATE_LITERAL;
                    break;
                }
                break;
            default:
                throw new IllegalStateException();
            }
        }

        // A trailing lone backslash stays a literal backslash, so a\ becomes \Qa\\E.
        switch (state) {
        case STATE_NORMAL:
            break;
        case STATE_LITERAL:
            regexp.endQuote();
            break;
        case STATE_ESCAPED:
            regexp.appendChar('\\');
            regexp.endQuote();
            break;
        default:
            throw new IllegalStateException();
        }

        return regexp;
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_LITERAL = 1;
    private static final int STATE_ESCAPED = 2;

    /**
     * The last quoted character was a backslash, so a following E would close the quote early.
     */
    private boolean escaped = false;
    /**
     * \Q was just written with nothing after it.
     */
    private boolean quoted = false;
    private final StringBuffer regex;
    /**
     * Becomes null at the first wildcard, which makes the result a regex.
     */
    private StringBuffer literalText;

    private WildcardPattern(final int size) {
        regex = new StringBuffer(size);
        literalText = new StringBuffer(size);
    }

    private void appendWildcard(final char wildcard) {
        if (wildcard == '*') {
            regex.append('.').append('*');
            literalText = null;
        } else if (wildcard == '?') {
            regex.append('.');
            literalText = null;
        } else {
            System.err
                    .println("WildcardRegExpOutput.processWildcard(): incorrect wildcard character passed");
        }
    }

    private void beginQuote() {
        regex.append('\\').append('Q');
        escaped = false;
        quoted = true;
    }

    private void endQuote() {
        if (quoted) {
            // Drops the empty \Q instead of writing an empty quote.
            regex.delete(regex.length() - 2, regex.length());
        } else {
            regex.append('\\').append('E');
        }
        escaped = false;
        quoted = false;
    }

    private void appendChar(final char ch) {
        // A backslash followed by E inside the quote would end it, so the quote is closed with \E,
        // the E is written outside it, and a new quote is opened.
        if (ch == 'E' && escaped) {
            endQuote();
            regex.append(ch);
            beginQuote();
        } else {
            regex.append(ch);
            if (ch == '\\') {
                escaped = true;
            }
            quoted = false;
        }

        if (literalText != null) {
            literalText.append(ch);
        }
    }

    public boolean isRegExp() {
        if (literalText == null) {
            return true;
        }
        return false;
    }

    public String toString() {
        return (isRegExp() ? regex : literalText).toString();
    }

}
