/*
 * Parses a decimal string to an int with Integer.parseInt, which throws NumberFormatException on
 * bad input.
 */
package jp.ne.valrevex.util.andr_applet;

public class IntParser
{
  public static int parse(String pStr)
  {
    return Integer.parseInt(pStr);
  }
}
