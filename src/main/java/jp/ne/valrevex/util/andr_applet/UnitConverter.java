/*
 * Turns a double into an int by truncating toward zero.
 */
package jp.ne.valrevex.util.andr_applet;

public abstract class UnitConverter {

    public static int toInt(double value) {
        return (int) value;
    }

}
