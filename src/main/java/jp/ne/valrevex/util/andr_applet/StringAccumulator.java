/*
 * Builds a string by appending integers in decimal form; toString returns everything appended so
 * far.
 */
package jp.ne.valrevex.util.andr_applet;

public class StringAccumulator {
  private StringBuilder buffer;

  public StringAccumulator() {
    buffer = new StringBuilder();
  }

  public void appendInt(int number) {
    buffer.append(number);
  }

  public String toString() {
    return (buffer.toString());
  }
}
