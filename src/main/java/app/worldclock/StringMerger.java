/*
 * Rules for combining two strings. OVERRIDE returns the second. FIRST_NON_NULL returns the first
 * unless it is null. COMMA_JOIN strips leading and trailing commas from both and joins them with
 * one comma, dropping an empty side.
 */
package app.worldclock;

import android.text.TextUtils;

@Retained
public abstract class StringMerger {

    public abstract String merge(final String string1, final String string2);

    @Retained
    public static final StringMerger OVERRIDE = new StringMerger() {
        @Override
        public final String merge(final String string1, final String string2) {
            return string2;
        }
    };

    @Retained
    public static final StringMerger FIRST_NON_NULL = new StringMerger() {
        @Override
        public final String merge(final String string1, final String string2) {
            // An empty string is not null, so it wins over string2.
            if (string1 != null) {
                return string1;
            }
            return string2;
        }
    };

    @Retained
    public static final StringMerger COMMA_JOIN = new StringMerger() {
        private String trimCommas(final String string) {
            if (TextUtils.isEmpty(string)) {
                return string;
            }
            int prefixToTrim = 0;
            int suffixToTrim = 0;
            // Exclusive end index; it moves left past trailing commas.
            int cursor = string.length();
            while (prefixToTrim < string.length() && string.charAt(prefixToTrim) == ',') {
                prefixToTrim += 1;
            }
            while (cursor > 0 && string.charAt(cursor-1) == ',') {
                suffixToTrim += 1;
                cursor -= 1;
            }
            // Only commas: nothing is left after trimming.
            if (prefixToTrim >= cursor) {
                return "";
            }
            // Returns the same instance when there are no commas to trim.
            if (prefixToTrim == 0 && suffixToTrim == 0) {
                return string;
            }
            return string.substring(prefixToTrim, cursor);
        }
        @Override
        public final String merge(final String string1, final String string2) {
            // Example: ",a,," and "b," trim to "a" and "b", giving "a,b"; inner commas stay. A
            // null or all-comma side yields the other side, so two nulls return null.
            final String s1 = trimCommas(string1);
            final String s2 = trimCommas(string2);
            if (TextUtils.isEmpty(s1)) {
                return s2;
            }
            if (TextUtils.isEmpty(s2)) {
                return s1;
            }
            return s1 + "," + s2;
        }
    };
}
