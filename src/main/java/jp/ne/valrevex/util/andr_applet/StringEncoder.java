/*
 * Turns a string into a comma-separated list of numbers, one per character.
 */
package jp.ne.valrevex.util.andr_applet;

public class StringEncoder {
	// Each character becomes (c ^ pFactor) mod pPrime, joined by commas.
	public static String encode(String pData, int pFactor, int pPrime) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pData.length(); i++) {
			// Example: 'A' (65) with pFactor 3 and pPrime 7 gives 65*65 mod 7 = 4, then 4*65 mod 7
			// = 1, so "1". With pFactor 1 or less the loop is skipped and only c mod pPrime
			// remains.
			long temp = pData.charAt(i);
			long val = temp;
			for (int j = 1; j < pFactor; j++) {
				val = val * temp % pPrime;
			}
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append(val % pPrime);
		}
		return sb.toString();
	}
}
