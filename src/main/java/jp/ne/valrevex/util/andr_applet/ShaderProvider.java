/*
 * Supplies an Android Shader for GraphicsPainter.setShaderPaint.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Shader;

public interface ShaderProvider {
	Shader getShader();
}
