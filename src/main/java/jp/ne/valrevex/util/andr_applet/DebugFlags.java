/*
 * Debug switch whose isDebug always returns false.
 */
package jp.ne.valrevex.util.andr_applet;

public class DebugFlags {

    static public boolean isDebug() {
        return false;
    }


}
