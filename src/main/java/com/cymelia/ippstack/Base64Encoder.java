/*
 * Encodes a string to Base64, treating each char as one byte. Three chars become four alphabet
 * characters, with '=' padding for a trailing one or two chars, so "Man" becomes "TWFu".
 */
package com.cymelia.ippstack;

public class Base64Encoder {

    private static String ALPHABET =
	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    /**
     * btoa
     */
    public static String encode (String x) {
	StringBuffer result = new StringBuffer(((x.length() + 2) / 3) << 2);
	int x_position = 0;
	// The rem trailing chars are left for the tail, so the loop stops early. A length of 4 gives
	// rem 1 and a single pass at position 0.
	int rem = x.length() % 3;

	for (; x_position + rem < x.length(); x_position += 3) {
	    result.append(ALPHABET.charAt(x.charAt(x_position) >> 2));
	    result.append(ALPHABET.charAt(
		((x.charAt(x_position) & 3) << 4) |
                ((x.charAt(x_position + 1) & 0xf0) >> 4)));
	    result.append(ALPHABET.charAt(
		((x.charAt(x_position + 1) & 0xf) << 2) |
                ((x.charAt(x_position + 2) & 0xc0) >> 6)));
	    result.append(ALPHABET.charAt(x.charAt(x_position + 2) & 0x3f));
	}
	// One leftover char adds two characters and two '=', and two leftovers add three characters
	// and one '='.
	if (rem == 1) {
	    result.append(ALPHABET.charAt(x.charAt(x_position) >> 2));
	    result.append(ALPHABET.charAt(((x.charAt(x_position) & 3) << 4)));
	    result.append('=');
	    result.append('=');
	} else if (rem == 2) {
	    result.append(ALPHABET.charAt(x.charAt(x_position) >> 2));
	    result.append(ALPHABET.charAt(
		((x.charAt(x_position) & 3) << 4) |
                ((x.charAt(x_position + 1) & 0xf0) >> 4)));
	    result.append(ALPHABET.charAt((x.charAt(x_position + 1) & 0xf) << 2));
	    result.append('=');
	}
	return result.toString();
    }
}
