/*
 * Builds an Android LinearGradient once, in the constructor, from RgbColor values, and getShader
 * returns that same Shader each time.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class LinearGradientShader
  implements ShaderProvider
{
  private Shader shader;

  /**
   * pColorPos gives each color's place from 0 to 1 along the line and must have the same length as
   * pColors; CLAMP repeats the end colors beyond the two points.
   */
  public LinearGradientShader(float x1, float y1, float x2, float y2, float[] pColorPos, RgbColor[] pColors)
  {
    int[] colorArgs = new int[pColors.length];
    for (int i = 0; i < colorArgs.length; i++) {
      colorArgs[i] = pColors[i].getColor();
    }
    this.shader = new LinearGradient(x1, y1, x2, y2, colorArgs, pColorPos, Shader.TileMode.CLAMP);
  }

  public LinearGradientShader(float x1st, float y1st, RgbColor pStartColor, float x2nd, float y2nd, RgbColor pEndColor)
  {
    this.shader = new LinearGradient(x1st, y1st, x2nd, y2nd, pStartColor.getColor(), pEndColor.getColor(), Shader.TileMode.CLAMP);
  }

  public Shader getShader()
  {
    return this.shader;
  }
}
