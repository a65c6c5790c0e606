/*
 * Static helpers: checkNotNull throws a NullPointerException that names the parameter when the
 * value is null, and areEqual compares two values null-safely through Objects.equals.
 */
package checks;

import java.util.Objects;

public final class Checks {
    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " is null");
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
