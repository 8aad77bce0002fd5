/*
 * Appends two strings to the given builder and returns its whole accumulated text.
 */
package garteto;

public abstract class TextJoiner {
	public static String concat(StringBuilder message, String previous, String next) {
		message.append(previous);
		message.append(next);
		return message.toString();
	}
}
