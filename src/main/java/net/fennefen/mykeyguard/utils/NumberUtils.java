/*
 * Classifies values as zero, integer or decimal numbers by matching their trimmed toString() text
 * against regular expressions, rewrites numeric text into a canonical form, and does BigDecimal
 * arithmetic on such text. isMatch is the single test behind every predicate, and normalize builds
 * on the predicates and the zero-trimming helpers. add, sub, mul, div and compare feed normalized
 * text to BigDecimal and pass the result back through normalize as a String. Apart from the three
 * compare constants, all state is per call.
 */
package net.fennefen.mykeyguard.utils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {

	/**
	 * Values that compare returns: 1 when the first operand is larger, 0 when equal, -1 when
	 * smaller.
	 */
	public static int COMPARE_MORE = 1;
	public static int COMPARE_EQUAL = 0;
	public static int COMPARE_LESS = -1;

	/**
	 * Null input, and text that is empty after trimming, never match. Otherwise the whole trimmed
	 * text must match, because matches() is anchored at both ends.
	 */
	private static boolean isMatch(String regex, Object orginal) {
		if (orginal == null) {
			return false;
		}
		String mstr = orginal.toString().trim();
		if (mstr.equals("")) {
			return false;
		}
		Pattern pattern = Pattern.compile(regex);
		Matcher isNum = pattern.matcher(mstr);
		return isNum.matches();
	}

	/**
	 * Trailing zeros and a dangling dot are stripped only when a dot sits after the first
	 * character; leading zeros are then removed. For example "007.500" becomes "007.5", then
	 * "7.5". Integer text such as "100" keeps its trailing zeros.
	 */
	private static String cutzero(String str) {
		if (str.indexOf(".") > 0) {
			str = str.replaceAll("0+?$", "");
			str = str.replaceAll("[.]$", "");
		}
		return str.replaceAll("^0+", "");
	}

	/**
	 * Restores the leading zero that cutzero strips, turning ".25" into "0.25". The input must be
	 * non-empty.
	 */
	private static String addzero(String str) {
		if (str.substring(0, 1).equals(".")) {
			str = "0" + str;
		}
		return str;
	}

	public static boolean isZero(Object orginal) {
		// Accepts any signed run of zeros with or without a dot, such as "0", "-00", ".0", "0."
		// and "+0.000".
		return isMatch("^[+-]{0,1}(0+$|0*\\.0+|0+\\.0*)", orginal);
	}

	public static boolean isPositiveInteger(Object orginal) {
		// A whole number may carry an all-zero fraction, so "+5", "5." and "5.00" all count.
		return (!isZero(orginal) && isMatch("^\\+?\\d+(\\.0*)?$", orginal));
	}

	public static boolean isNegativeInteger(Object orginal) {
		return (!isZero(orginal) && isMatch("^-\\d+(\\.0*)?$", orginal));
	}

	public static boolean isInteger(Object orginal) {
		return isZero(orginal) || isPositiveInteger(orginal)
				|| isNegativeInteger(orginal);
	}

	public static boolean isPositiveDecimal(Object orginal) {
		// Integer forms are excluded first, so "5.0" is not a decimal while "1.5" and ".5" are.
		// Exponent forms such as "1e3" match none of these patterns.
		return (!isInteger(orginal) && isMatch("^\\+?\\d*\\.\\d+$", orginal));
	}

	public static boolean isNegativeDecimal(Object orginal) {
		return (!isInteger(orginal) && isMatch("^-\\d*\\.\\d+$", orginal));
	}

	public static boolean isDecimal(Object orginal) {
		return isPositiveDecimal(orginal) || isNegativeDecimal(orginal);
	}

	public static boolean isPositive(Object orginal) {
		return isPositiveInteger(orginal) || isPositiveDecimal(orginal);
	}

	public static boolean isNegative(Object orginal) {
		return isNegativeInteger(orginal) || isNegativeDecimal(orginal);
	}

	public static boolean isNumber(Object orginal) {
		return isInteger(orginal) || isDecimal(orginal);
	}

	/**
	 * Null gives null, and non-numeric input comes back as its toString(). Any zero becomes "0".
	 * Otherwise the sign is split off, zeros are trimmed and a leading zero is restored, so
	 * "-007.50" gives "-7.5" and "+.5" gives "0.5".
	 */
	public static String normalize(Object orginal) {
		if (orginal == null) {
			return null;
		}
		String result = null;
		if (isNumber(orginal)) {
			if (isZero(orginal)) {
				result = "0";
			} else {
				String str = orginal.toString();
				if (str.substring(0, 1).equals("-")) {
					str = addzero(cutzero(str.substring(1)));
					result = "-" + str;
				} else {
					if (str.substring(0, 1).equals("+")) {
						str = str.substring(1);
					}
					result = addzero(cutzero(str));
				}
			}
		} else {
			result = orginal.toString();
		}
		return result;
	}

	/**
	 * Returns null unless both operands pass isNumber. The BigDecimal sum goes back through
	 * normalize, so "1.50" + "2.5" yields "4.0", then "4".
	 */
	public static String add(Object orginal1, Object orginal2) {
		String result = null;
		if (isNumber(orginal1) && isNumber(orginal2)) {
			BigDecimal b1 = new BigDecimal(normalize(orginal1));
			BigDecimal b2 = new BigDecimal(normalize(orginal2));
			result = normalize(b1.add(b2));
		}
		return result;
	}

	public static String sub(Object orginal1, Object orginal2) {
		String result = null;
		if (isNumber(orginal1) && isNumber(orginal2)) {
			BigDecimal b1 = new BigDecimal(normalize(orginal1));
			BigDecimal b2 = new BigDecimal(normalize(orginal2));
			result = normalize(b1.subtract(b2));
		}
		return result;
	}

	/**
	 * A result that BigDecimal.toString() writes in exponent form, such as 0.001 * 0.0001 giving
	 * "1E-7", fails isNumber and is returned as that text.
	 */
	public static String mul(Object orginal1, Object orginal2) {

		String result = null;
		if (isNumber(orginal1) && isNumber(orginal2)) {
			BigDecimal b1 = new BigDecimal(normalize(orginal1));
			BigDecimal b2 = new BigDecimal(normalize(orginal2));
			result = normalize(b1.multiply(b2));
		}
		return result;
	}

	/**
	 * Divides to exactly 3 decimal places, rounding half up. So div(2, 3) gives "0.667", and
	 * div(1, 4) gives "0.250", normalized to "0.25". A zero divisor makes BigDecimal.divide throw
	 * ArithmeticException.
	 */
	public static String div(Object orginal1, Object orginal2) {
		String result = null;
		if (isNumber(orginal1) && isNumber(orginal2)) {
			BigDecimal b1 = new BigDecimal(normalize(orginal1));
			BigDecimal b2 = new BigDecimal(normalize(orginal2));
			result = normalize(b1.divide(b2, 3, BigDecimal.ROUND_HALF_UP));
		}
		return result;
	}

	/**
	 * Works like the two-argument form but uses digit as the scale; div(5, 2, 0) rounds 2.5 up to
	 * "3".
	 */
	public static String div(Object orginal1, Object orginal2, int digit) {
		String result = null;
		if (isNumber(orginal1) && isNumber(orginal2)) {
			BigDecimal b1 = new BigDecimal(normalize(orginal1));
			BigDecimal b2 = new BigDecimal(normalize(orginal2));
			result = normalize(b1.divide(b2, digit, BigDecimal.ROUND_HALF_UP));
		}
		return result;
	}

	/**
	 * Unlike the arithmetic methods, this has no isNumber check. Both operands must be numeric
	 * text, or the BigDecimal constructor throws.
	 */
	public static int compare(Object orginal1, Object orginal2) {
		BigDecimal b1 = new BigDecimal(normalize(orginal1));
		BigDecimal b2 = new BigDecimal(normalize(orginal2));
		return b1.compareTo(b2) > 0 ? COMPARE_MORE
				: b1.compareTo(b2) == 0 ? COMPARE_EQUAL : COMPARE_LESS;
	}
}
