/*
 * A scene callback that paints a white-to-light-blue sky gradient and an orange ground strip, and
 * lays out a wave of MovingTarget enemies. The strip starts at the ground Y and its height comes
 * from the controller's state value. When active, the strip is rotated about the BossEnemy's
 * target point and shifted so the ground line passes through that point. spawnPattern reuses the
 * enemies it is given: it calls clearDrawn on each, then sets position, speed and landing state
 * from one of eleven layouts, using each enemy's kind as its index.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;
import jp.ne.valrevex.util.andr_applet.game.SceneCallback;

public class WaveSpawner extends SceneCallback{
    private boolean active;
    private BattleView game;

    public WaveSpawner(){
        game = (BattleView)GameContext.getGame();
    }
    @Override
    public void onDrawRect(GraphicsPainter x_, int x, int y, int drawWidth, int drawHeight){
        x_.setShaderPaint(
                new LinearGradientShader(x, y, RgbColor.white,
                        x, y+drawHeight,new RgbColor(130,180,255)));
        x_.fillRect(0, y, drawWidth, drawHeight);
        x_.setShaderPaint(null);
    }
    @Override
    public void drawBackground(GraphicsPainter x_, int shift){
        BattleController controller = game.getController();
        int level = controller.getGroundY();
        x_.pushMatrix();
        if(active){
            BossEnemy b = (BossEnemy)game.getMine();
            // 80度回転
            x_.rotate(1.3962634015954636,b.getTargetX(),b.getTargetY());
            x_.translate(0,b.getTargetY()-level);
        }
        x_.setColorStyle(new RgbColor(200,110,0));
        x_.fillRect(0, level, game.getDrawWidth(),
                controller.getState());
        x_.popMatrix();
    }
    public void deactivate(int shift){
        active = false;
    }
    public boolean isActive(){
        return active;
    }

    public void spawnPattern(int id, ObjectList<GameSprite> enemies){
        MovingTarget e;
        int kind,row,block;
        double diffX,diffY;
        int halfH;
        // The id wraps around the stage count; ids above 10 match no layout, and those enemies are
        // only reset.
        id %= game.getMaxStage();
        int layout = id;
        RandomHelper r = GameContext.getRandom();
        int level = game.getController().getGroundY();
        // Fixed starting height, 143 above the ground, used for the bouncing layout 4.
        int bounceY = level-143;
        int playerX = game.getMine().getScreenX();
        double startX = game.getScreenLeftX();
        double startY = game.getScreenTopY();
        // Spawn origin 30 px left of and 40 px above the visible area, so entering enemies start
        // off screen.
        double startX2 = startX-30;
        double startY2 = startY-40;
        for(int i = enemies.size()-1; i >= 0; i--) {
            e = (MovingTarget)enemies.get(i);
            halfH = e.getHeight()/2;
            kind = e.getKind();
            e.clearDrawn();
            switch(layout) {
                case 0:
                    e.setPos(startX2-kind*2,level-halfH);
                    e.setVx(2);
                    break;
                case 1:
                    // Even kinds start on the ground; odd kinds start far above, e.g. kind 1 at
                    // -1812.
                    e.setPos(startX2-kind*2,kind%2==0? level-halfH: -(150+kind)*12);
                    e.setVx(2);
                    break;
                case 2:
                    // Three rows 500 px apart by kind%3, so row 2 starts 1000 px above the resting
                    // line.
                    row = kind%3;
                    e.setPos(startX2-row*12,
                            level-halfH-row*500);
                    e.setVx(2);
                    break;
                case 3:
                    // Dropped in a column 50 px left of the player, clamped to at least 50 px
                    // inside the screen, and stacked 20 px higher per kind.
                    diffX = playerX-50;
                    diffY = kind*20;
                    e.setMoveMode(2);
                    if(diffX < startX+50) diffX = startX+50;
                    e.setPos(diffX,startY2-diffY);
                    break;
                case 4:
                    e.setMoveMode(1);
                    e.setPos(UnitConverter.toInt(startX2-kind*2),bounceY);
                    ObjectList<LightSource> lights = game.getMap().getObstacles();
                    // Runs update kind times in advance so each bouncing enemy starts at a
                    // different point of its bounce.
                    for(int j = 0; j < kind; j++){
                        e.update(lights);
                    }
                    e.setVx(2);
                    break;
                case 5:
                    e.setMoveMode(2);
                    // Spread along a cosine around startX+200; kind 10 lands exactly at startX+200
                    // because cos(pi/2) is 0.
                    e.setPos(startX+200+
                            UnitConverter.toInt(MathUtil.cos(kind*Math.PI/20)*180),
                            startY2-kind*20);
                    break;
                case 6:
                    e.setPos(startX2-kind*4,level-halfH-r.nextInt(300));
                    e.setVx(2);
                    e.setMoveMode(1);
                    break;
                case 7:
                    e.setMoveMode(2);
                    // Integer division pairs kinds: 4 and 5 share a height and sit mirrored about
                    // 171 px either side of startX+200.
                    e.setPos(startX+200+UnitConverter.toInt((kind%2 == 0 ? 1 : -1)*180*
                            MathUtil.cos(kind/2*Math.PI/20)),startY2-kind/2*40);
                    break;
                case 8:
                    e.setMoveMode(3);
                    e.setPos(startX+r.nextIntRange(20,380),
                            startY2-kind*20);
                    break;
                case 9:
                    e.setPos(startX2-kind*2,level-halfH);
                    // Speed rises by 0.03 per kind, so the line stretches out as it advances.
                    e.setVx(2+kind*0.03);
                    e.setMoveMode(2);
                    break;
                case 10:
                    // Blocks of 20 kinds are spaced 50 px further apart, and alternate blocks stop
                    // or bounce on landing.
                    block = kind/20;
                    e.setPos(startX2-kind*2-block*50,level-halfH-r.nextInt(300));
                    e.setVx(2);
                    e.setMoveMode(kind%40 < 20 ? 0 : 1);
                    break;
                default:
                    break;
            }
        }
    }
    public void setActive(boolean b){
        active = b;
    }
}
