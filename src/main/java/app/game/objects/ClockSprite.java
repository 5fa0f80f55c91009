/*
 * Wall clock drawn from the current time on every render: a white disc with a grey outline, then a
 * minute hand and a shorter, thicker hour hand from the centre. Angles start at -π/2 so zero
 * points straight up, and since screen y grows downward, larger angles turn clockwise.
 */
package app.game.objects;

import jp.ne.valrevex.util.andr_applet.CalendarWrapper;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class ClockSprite extends GameSprite {
    private RgbColor lightPaint;
    private RgbColor darkPaint;

    public ClockSprite(double x, double y) {
        super(x, y, 0);
        persistent = true;
        width = 100;
        height = 100;
        lightPaint = new RgbColor(130,130,130);
        darkPaint = new RgbColor(60,60,60);
    }

    @Override
    protected void renderInactive(GraphicsPainter painter) {
        painter.setColorStyle(RgbColor.white);
        painter.fillOval(prevScreenX - width / 2, prevScreenY - height / 2, width, height);
        painter.setColorStyle(lightPaint);
        painter.pushStrokeWidth();
        painter.setStrokeWidth(2);
        painter.drawOvalOutline(prevScreenX - width / 2, prevScreenY - height / 2, width, height);
        painter.setColorStyle(darkPaint);

        CalendarWrapper calendar = new CalendarWrapper();
        int min = calendar.getMinute();
        // Six degrees per minute: minute 15 gives 0 radians, so the hand points right.
        double minRad = -Math.PI / 2 + (min * 2) * Math.PI / 60;

        // Three quarters of the radius, 37.5 px on the 100 px face; the hour hand gets 25 px.
        double minLen = width * 0.75 / 2;
        double minX = minLen * MathUtil.cos(minRad);
        double minY = minLen * MathUtil.sin(minRad);
        painter.setStrokeWidth(3);
        painter.drawLine(prevScreenX, prevScreenY, prevScreenX + MathUtil2.toInt(minX), prevScreenY + MathUtil2.toInt(minY));

        int hourOfDay = calendar.getHourOfDay();
        // Thirty degrees per hour plus half a degree per minute, so the hand creeps between marks;
        // at 3:30 the angle is π/12, just below the right side, and hourOfDay 15 lands where 3
        // does because angles wrap every 2π.
        double hRad = -Math.PI / 2 + (hourOfDay * 2) * Math.PI / 12 + min * Math.PI / 360;
        double hLen = width / 4;
        double hourX = hLen * MathUtil.cos(hRad);
        double hourY = hLen * MathUtil.sin(hRad);
        painter.setStrokeWidth(5);
        painter.drawLine(prevScreenX, prevScreenY, prevScreenX + MathUtil2.toInt(hourX), prevScreenY + MathUtil2.toInt(hourY));
        painter.popStrokeWidth();
    }

}
