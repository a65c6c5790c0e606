/*
 * isBlank is true when every character is whitespace, and also for empty text.
 */
package strings;

public final class StringUtils {
    public static boolean isBlank(CharSequence text) {
        return text.chars().allMatch(Character::isWhitespace);
    }
}
