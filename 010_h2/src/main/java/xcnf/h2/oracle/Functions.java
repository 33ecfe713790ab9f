package xcnf.h2.oracle;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Clob;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import xcnf.jdbc.JdbcClob;

/**
 * Oracle functions not covered by H2 DB.
 */
public final class Functions {

    /**
     * Oracle format masks are translated once and kept for reuse. At most 15 distinct masks stay
     * cached, so a workload that uses more masks than that keeps evicting entries and translating
     * them again.
     */
    private static final LoadingCache<String, String> JavaDatePatternCache = CacheBuilder.newBuilder()
            .maximumSize(15)
            .build(new CacheLoader<String, String>() {
                @Override
                public String load(String formatMask) {
                    // The replacements run in order, and each one sees the output of the previous
                    // ones. A mask like "HH24" becomes "hh24" first and then "HH", which makes it
                    // 24-hour. "HH12" ends as "hh". Reordering these calls changes the result.
                    return formatMask
                            // year
                            .replace("Y", "y")
                            // month
                            .replace("mm", "MM")
                            // day
                            .replace("DD", "dd")
                            // hour
                            .replace("HH", "hh")
                            .replace("hh12", "hh")
                            .replace("hh24", "HH")
                            // minute
                            .replace("MI", "mm")
                            .replace("mi", "mm")
                            // second
                            .replace("SS", "ss")
                            // fractional second
                            .replace("FF1", "S")
                            .replace("ff1", "S")
                            .replace("FF2", "SS")
                            .replace("ff2", "SS")
                            .replace("FF3", "SSS")
                            .replace("ff3", "SSS")
                            ;
                }

            });

    /** All characters which might delimit a datetime pattern in Java. */
    private static final String JAVA_DATETIME_DELIMITER = " /,.:";
    /** All characters which might delimit a datetime expression in Oracle. */
    private static final String ORACLE_DATETIME_DELIMITER = " ^°!\"§$%/[](){}=?\\+*~#<>|,;.:-_";

    /**
     * Both arrays are indexed by FormatStyle ordinal and have the same length, so one index walks
     * both in parseToDate. The slots run from the most detailed style to the most compact one.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER[] = new DateTimeFormatter[FormatStyle.values().length];
    private static final DateTimeFormatter DATE_FORMATTER[] = new DateTimeFormatter[DATETIME_FORMATTER.length];

    static {
        for (FormatStyle formatStyle : FormatStyle.values()) {
            int ordinal = formatStyle.ordinal();

            // The patterns come from the JVM default locale when the class loads. A later change
            // of default locale has no effect on parsing.
            String dateTimePattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(formatStyle, formatStyle, IsoChronology.INSTANCE, Locale.getDefault());
            // Quoted literals and delimiters are stripped so the pattern matches input whose
            // delimiters have also been stripped. For example, a pattern "dd.MM.yy" becomes
            // "ddMMyy" and matches "010203".
            DATETIME_FORMATTER[ordinal] = DateTimeFormatter.ofPattern(normalizeJavaDateTimePattern(dateTimePattern));

            // A null time style produces a date-only pattern for the same FormatStyle.
            String datePattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(formatStyle, null, IsoChronology.INSTANCE, Locale.getDefault());
            DATE_FORMATTER[ordinal] = DateTimeFormatter.ofPattern(normalizeJavaDateTimePattern(datePattern));
        }
    }

    /** Utility class shall not have a public constructor. */
    private Functions() {

    }

    /**
     * Convert a String into a Clob.
     *
     * @param data
     *            The String to convert to a Clob.
     * @return The data as Clob.
     */
    public static Clob toClob(String data) {
        // Null gives SQL NULL, as in the other functions here (a JdbcClob would be empty, not null).
        return data == null ? null : new JdbcClob(data);
    }

    /**
     * Convert a textual date expression to a {@link Date}. The delimiters defined by {@link Functions#ORACLE_DATETIME_DELIMITER} are removed before parsing.
     * <p>
     * For example the following expressions are valid textual date expressions:
     * <ol>
     * <li>some.String.Delimited.By.Dots</li>
     * <li>someStringNotDelimited</li>
     * <li>some,String,Delimited,By,Comma</li>
     * <li>some/String/Already/Delimited/By/Slash</li>
     * </ol>
     * <p>
     * The format of the textual date expression will be determined by trial and error.
     *
     * @param textExpression
     *            A textual expression to parse to a {@link Date} according to the localized formats of the default locale.
     * @return A date.
     * @throws ParseException
     *             Thrown if the text can not get parsed.
     */
    public static Date toDate(String textExpression)
            throws ParseException {
        // Null or empty input gives SQL NULL instead of an error.
        if (isNullOrEmpty(textExpression)) {
            return null;
        }

        // Delimiters are removed so input like "01.02.03" and "01/02/03" both reach the same
        // delimiter-free formatter.
        String normalizedTextExpression = removeDelimiterFromOracleDateTimeExpression(textExpression);
        // This case is reached only when the input consisted entirely of delimiters.
        if (normalizedTextExpression.isEmpty()) {
            throw new ParseException("Text expression must not be blank.", 0);
        }

        // Any time of day is dropped. The result is midnight of the parsed day in the system
        // default zone.
        return new Date(parseToDate(normalizedTextExpression).getTime());
    }

    /**
     * Convert a textual date expression to a {@link Timestamp}. The delimiters defined by {@link Functions#ORACLE_DATETIME_DELIMITER} are removed before parsing.
     * <p>
     * For example the following expressions are valid textual date expressions:
     * <ol>
     * <li>some.String.Delimited.By.Dots</li>
     * <li>someStringNotDelimited</li>
     * <li>some,String,Delimited,By,Comma</li>
     * <li>some/String/Already/Delimited/By/Slash</li>
     * </ol>
     * <p>
     * The format of the textual date expression will be determined by trial and error.
     *
     * @param textExpression
     *            A textual expression to parse to a {@link Timestamp} according to the localized formats of the default locale.
     * @return A timestamp.
     * @throws ParseException
     *             Thrown if the text can not get parsed.
     */
    public static Timestamp toTimestamp(String textExpression)
            throws ParseException {
        if (isNullOrEmpty(textExpression)) {
            return null;
        }

        String normalizedTextExpression = removeDelimiterFromOracleDateTimeExpression(textExpression);
        if (normalizedTextExpression.isEmpty()) {
            throw new ParseException("Text expression must not be blank.", 0);
        }

        // The timestamp always holds midnight, because parsing goes through LocalDate.
        return new Timestamp(parseToDate(normalizedTextExpression).getTime());
    }

    private static java.util.Date parseToDate(String textExpression)
            throws ParseException {
        // For each style, the date-time formatter is tried before the date-only one, and the first
        // formatter that succeeds wins. Ambiguous input is therefore decided by this order.
        for (int i = 0; i < DATETIME_FORMATTER.length; i++) {
            try {
                // try parsing textExpression as timestamp
                return parseToDate(textExpression, DATETIME_FORMATTER[i]);
            } catch (DateTimeParseException dateTimeParseException) {
                // no we could not parse textExpression as timestamp
            }
            try {
                // try parsing textExpression as date
                return parseToDate(textExpression, DATE_FORMATTER[i]);
            } catch (DateTimeParseException dateTimeParseException) {
                // no we could not parse textExpression as date
            }
        }

        // we could not find a way to parse textExpression as date
        throw new ParseException("", 0);
    }

    /**
     * Only the date fields are kept. Any time fields the formatter parses are discarded by
     * LocalDate.parse.
     */
    private static java.util.Date parseToDate(String textExpression, DateTimeFormatter formatter)
            throws DateTimeParseException {
        return convertLocalDateToDate(LocalDate.parse(textExpression, formatter));
    }

    private static java.util.Date convertLocalDateToDate(LocalDate localDate) {
        // The local midnight at the start of the day is converted to an instant in the system
        // default zone.
        return java.util.Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Convert a textual date expression to a {@link Date}.
     *
     * @param textExpression
     *            A textual expression to parse to a {@link Date} according to SimpleDateFormat.
     * @param formatMask
     *            A textual expression to configure the expected format of the textual date expression according to Oracles
     *            format model.
     * @return A date.
     * @throws ParseException
     *             Thrown if the text can not get parsed.
     */
    public static Date toDate(String textExpression, String formatMask)
            throws ParseException {
        if (isNullOrEmpty(textExpression)) {
            return null;
        }

        // The format mask is not null-checked here. Its translation is looked up in the cache.
        String formatMaskAsJavaDatePattern = javaDatePatternOf(formatMask);
        // An empty mask translates to an empty pattern, and such a pattern is rejected.
        if (formatMaskAsJavaDatePattern.isEmpty()) {
            throw new ParseException("Text expression must not be blank.", 0);
        }

        // A new SimpleDateFormat is created on every call, so no formatter instance is shared
        // between threads. Parsing is strict, so out-of-range fields are rejected.
        return new Date(parseAsTimeSinceEpochTime(textExpression, formatMaskAsJavaDatePattern));
    }

    /**
     * Convert a textual date expression to a {@link Timestamp}.
     *
     * @param textExpression
     *            A textual expression to parse to a {@link Timestamp} according to SimpleDateFormat.
     * @param formatMask
     *            A textual expression to configure the expected format of the textual date expression according to Oracles
     *            format model.
     * @return A timestamp.
     * @throws ParseException
     *             Thrown if the text can not get parsed.
     */
    public static Timestamp toTimestamp(String textExpression, String formatMask)
            throws ParseException {
        if (isNullOrEmpty(textExpression)) {
            return null;
        }

        String formatMaskAsJavaDatePattern = javaDatePatternOf(formatMask);
        if (formatMaskAsJavaDatePattern.isEmpty()) {
            throw new ParseException("Text expression must not be blank.", 0);
        }

        // Unlike the one-argument form, this keeps the time of day that the mask parses.
        return new Timestamp(parseAsTimeSinceEpochTime(textExpression, formatMaskAsJavaDatePattern));
    }

    private static String javaDatePatternOf(String formatMask) {
        try {
            return JavaDatePatternCache.get(formatMask);
        } catch (ExecutionException fatal) {
            // The cache loader throws no checked exception, so an ExecutionException is wrapped
            // rather than declared.
            throw new RuntimeException("This should never happen.", fatal);
        }
    }

    private static long parseAsTimeSinceEpochTime(String textExpression, String pattern)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(textExpression).getTime();
    }

    public static Double toNumber(String textExpression) throws NumberFormatException {
        if (isNullOrEmpty(textExpression)) {
            return null;
        }

        // Trimming is done only for the blank check. The untrimmed text is what gets parsed below.
        String trimmedTextExpression = textExpression.trim();
        if (trimmedTextExpression.isEmpty()) {
            throw new NumberFormatException("Text expression must not be blank.");
        }

        // The result is always a Double, even for integral input.
        return Double.valueOf(textExpression);
    }

    private static String normalizeJavaDateTimePattern(String dateTimePattern) {
        // A lone "y" (any width, as the locale data of newer JDKs writes it) becomes "yyyy", so a
        // two-digit year is left to the short pattern's "yy" instead of being read as year 25.
        return removeDelimiterFromJavaDateTimePattern(removeQuotedTextFromJavaDateTimePattern(dateTimePattern))
                .replaceAll("(?<!y)y(?!y)", "yyyy");
    }

    /**
     * Splitting on quotes alternates between outside and inside segments, and only the outside
     * ones are kept. For example, "d 'de' MMMM" gives "d " and " MMMM". A doubled quote produces
     * an empty segment, which shifts the alternation.
     */
    static String removeQuotedTextFromJavaDateTimePattern(String dateTimePattern) {
        if (dateTimePattern.indexOf('\'') == -1) {
            return dateTimePattern;
        }

        StringBuilder trimmedDateTimePattern = new StringBuilder();
        boolean expectQuotedText = false;
        // String.split drops trailing empty strings, so a pattern ending in a quote loses no kept
        // text.
        for (String dateTimePatternExcerpt : dateTimePattern.split("'")) {
            if (expectQuotedText) {
                expectQuotedText = false;
            } else {
                trimmedDateTimePattern.append(dateTimePatternExcerpt);
                expectQuotedText = true;
            }
        }
        return trimmedDateTimePattern.toString();
    }

    private static String removeDelimiterFromJavaDateTimePattern(String dateTimePattern) {
        return removeDelimiter(dateTimePattern, JAVA_DATETIME_DELIMITER);
    }

    static String removeDelimiterFromOracleDateTimeExpression(String textExpression) {
        return removeDelimiter(textExpression, ORACLE_DATETIME_DELIMITER);
    }

    /**
     * Each character of the text is kept only if it is absent from the delimiter set.
     */
    private static String removeDelimiter(String textExpression, String delimiter) {
        StringBuilder trimmedTextExpression = new StringBuilder(textExpression.length());
        for (char ch : textExpression.toCharArray()) {
            if (delimiter.indexOf(ch) == -1) {
                trimmedTextExpression.append(ch);
            }
        }
        return trimmedTextExpression.toString();
    }

    private static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

}
