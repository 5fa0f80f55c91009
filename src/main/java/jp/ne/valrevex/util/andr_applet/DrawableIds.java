/*
 * Holds two fixed integer constants, first and second.
 */
package jp.ne.valrevex.util.andr_applet;

public final class DrawableIds
{
  public static final int first = 2131427361;
  public static final int second = 2131427362;
}
