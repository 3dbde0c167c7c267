package oracle.dbtools.plugin.api.conf;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An amount of time in a unit, as settings give it, e.g. "5m".
 */
public final class TimeDuration {
	private static final Pattern FORMAT = Pattern.compile("(\\d+)(ms|s|m|h|d)");

	private final long amount;
	private final TimeUnit unit;

	public TimeDuration(long amount, TimeUnit unit) {
		this.amount = amount;
		this.unit = Objects.requireNonNull(unit);
	}

	/**
	 * @param text a whole number followed by its unit: ms, s, m, h or d.
	 * @throws IllegalArgumentException when the text is not of that form.
	 */
	public static TimeDuration parse(String text) {
		Matcher m = FORMAT.matcher(text == null ? "" : text.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Not a time duration: " + text);
		}
		long amount = Long.parseLong(m.group(1));
		switch (m.group(2)) {
		case "ms":
			return new TimeDuration(amount, TimeUnit.MILLISECONDS);
		case "s":
			return new TimeDuration(amount, TimeUnit.SECONDS);
		case "m":
			return new TimeDuration(amount, TimeUnit.MINUTES);
		case "h":
			return new TimeDuration(amount, TimeUnit.HOURS);
		default:
			return new TimeDuration(amount, TimeUnit.DAYS);
		}
	}
}
