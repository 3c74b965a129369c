package app.util;

/**
 * Reads a string token by token from a start offset.
 */
public class DateTokenizer {
    public final String text;
    public int position;

    public DateTokenizer(String text) {
        this(text, 0);
    }

    public DateTokenizer(String text, int offset) {
        this.text = text;
        this.position = offset;
    }

    /** The next whitespace-separated token, or an empty string at the end. */
    public String nextToken() {
        // Skips leading whitespace first, so an empty token comes back only once the text is used
        // up.
        while (position < text.length() && Character.isWhitespace(text.charAt(position)))
            position++;
        int start = position;
        while (position < text.length() && !Character.isWhitespace(text.charAt(position)))
            position++;
        return text.substring(start, position);
    }

    public int nextInt() {
        // At the end of the text the empty token fails to parse and NumberFormatException is
        // thrown.
        return Integer.parseInt(nextToken());
    }

    /** Skips leading delimiters, then reads up to the next delimiter. */
    public String nextTokenUntil(char[] delimiters) {
        // With an empty delimiter array nothing is skipped here and the rest of the text comes
        // back as one token.
        while (position < text.length() && isDelimiter(text.charAt(position), delimiters))
            position++;
        int start = position;
        // Stops on the delimiter without consuming it; the next call skips it.
        while (position < text.length() && !isDelimiter(text.charAt(position), delimiters))
            position++;
        return text.substring(start, position);
    }

    private static boolean isDelimiter(char c, char[] delimiters) {
        for (char d : delimiters)
            if (c == d)
                return true;
        return false;
    }
}
