package jp.ne.valrevex.util.andr_applet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Positions and sizes become whole pixels through roundHalfUp, above and below the ground at 0. */
public class MathUtilTest {

    @Test
    public void halvesRoundUpAndTheRestToTheNearestOnBothSidesOfZero() {
        assertEquals(3, MathUtil2.round(2.5));
        assertEquals(2, MathUtil2.round(2.4));
        assertEquals(-2, MathUtil2.round(-2.5));
        assertEquals(-3, MathUtil2.round(-2.6));
    }
}
