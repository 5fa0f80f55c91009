/*
 * Base type for game elements that keep an integer position, size, visible and enabled flags, and
 * may mirror those flags onto an Android View. Position and size only feed layout and centering
 * here; drawing goes through draw, which calls the onDraw hook that subclasses override. Changes
 * to the View are posted to the activity's UI thread, while the fields themselves change at once
 * on the calling thread. The static helpers lay out a row of objects by calling getWidth and then
 * centerAt or setPosition on each.
 */
package jp.ne.valrevex.util.andr_applet;

import android.view.View;

/**
 * ゲーム用オブジェクトの基本クラス
 */

public class Widget {

    /**
     * Read when each instance is built, so changing it affects only objects created afterwards.
     */
    protected static boolean defaultVisible = true;

    public static void setDefaultVisible(boolean visible) {
        defaultVisible = visible;
    }

    /**
     * Centers the whole row, padding included, on px, and centers each object vertically on y; for
     * example, px=100, widths 20 and 30, padding 10 give a total of 60, so the first object spans
     * 70–90 and the second 100–130.
     */
    public static void arrangeHorizontally(int px, int y, int padding,
                                           ObjectList objects) {
        int totalWidth = 0;
        for (int i = objects.size() - 1; i >= 0; i--) {
            Widget go = (Widget) objects.get(i);
            totalWidth += go.getWidth();
            if (i != 0)
                totalWidth += padding;
        }
        // Integer division, so an odd total width puts the row half a pixel to the left.
        int curX = px - totalWidth / 2;
        for (int i = 0; i < objects.size(); i++) {
            Widget go = (Widget) objects.get(i);
            if (go != null) {
                go.centerAt(curX + go.getWidth() / 2, y);
                curX += go.getWidth() + padding;
            }
        }
    }

    public static void arrangeHorizontallyCentered(int px, int y, int padding,
                                                   Widget... objects) {
        int totalWidth = 0;
        for (int i = objects.length - 1; i >= 0; i--) {
            Widget go = objects[i];
            totalWidth += go.getWidth();
            if (i != 0)
                totalWidth += padding;
        }
        int curX = px - totalWidth / 2;
        for (int i = 0; i < objects.length; i++) {
            Widget go = objects[i];
            go.centerAt(curX + go.getWidth() / 2, y);
            curX += go.getWidth() + padding;
        }
    }

    /**
     * Left edges start at fromX and y is used as the top edge, not as a center.
     */
    public static void arrangeLeftToRight(int fromX, int y, int padding,
                                          Widget... objects) {
        int curX = fromX;
        for (int i = 0; i < objects.length; i++) {
            objects[i].setPosition(curX, y);
            curX += objects[i].getWidth() + padding;
        }
    }

    /**
     * fromX is the right edge of the last object and the row is filled backwards; for example,
     * fromX=200, widths 20 and 30, padding 10 put the last object at 170 and the first at 140.
     */
    public static void arrangeRightToLeft(int fromX, int y, int padding,
                                          Widget... objects) {
        int curX = fromX;
        for (int i = objects.length - 1; i >= 0; i--) {
            objects[i].setPosition(curX - objects[i].getWidth(), y);
            curX -= objects[i].getWidth() + padding;
        }
    }

    protected View view;

    protected int posX, posY;
    protected int width, height;
    protected boolean visible = defaultVisible;
    protected boolean drawable = true;
    protected boolean enabled = true;

    /**
     * Pushes the current flags onto the new View; an invisible object gets INVISIBLE here.
     */
    protected void attachView(View v) {
        view = v;
        GameContext.getGame().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                view.setEnabled(enabled);
            }
        });
    }

    protected void onDraw(GraphicsPainter g) {
    }

    public void draw(GraphicsPainter g) {
        onDraw(g);
    }

    public int getHeight() {
        return height;
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void reset() {
    }

    public void centerAt(int px, int py) {
        setPosition(px - width / 2, py - height / 2);
    }

    /**
     * Returns whether the flag changed, but still posts the value to the View when it did not.
     */
    public boolean setEnabled(final boolean newValue) {
        boolean changed = newValue != this.enabled;
        this.enabled = newValue;
        if (view != null) {
            GameContext.getGame().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(newValue);
                }
            });
        }
        return changed;
    }

    /**
     * Only posts to the View when the value changed, and hides it with GONE, so it no longer takes
     * up layout space.
     */
    public boolean setVisible(final boolean newValue) {
        boolean changed = newValue != visible;
        this.visible = newValue;
        if (changed && view != null) {
            GameContext.getGame().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(newValue ? View.VISIBLE : View.GONE);
                }
            });
        }
        return changed;
    }

    public void setX(int x) {
        this.posX = x;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public void setY(int y) {
        this.posY = y;
    }

}
