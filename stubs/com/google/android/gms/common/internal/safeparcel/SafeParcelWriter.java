// Ours, in place of Play services' SafeParcelWriter: the code calls helpers under this name that the
// served class lacks (GL program building, dp to px, view recycling, logging).
package com.google.android.gms.common.internal.safeparcel;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SafeParcelWriter {
    private static final String TAG = "SafeParcelWriter";

    /** Compiles and links a GLES20 program; 0 when a shader does not compile or the link fails. */
    public static int buildProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) return 0;
        int program = GLES20.glCreateProgram();
        if (program == 0) return 0;
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        if (source == null || source.isEmpty()) return 0;
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A zero status means the compile failed; the shader is deleted and 0 returned, so
        // buildProgram returns 0 too.
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** dp to px on this device. */
    public static int getPixel(Context context, int dp) {
        // applyDimension gives dp times the display density, and the cast truncates: 3 dp at
        // density 1.5 is 4.5, which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Drops the drawables and listeners of a view tree so it can be collected. */
    public static void recursiveRecycle(View view) {
        if (view == null) return;
        view.setBackground(null);
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) recursiveRecycle(group.getChildAt(i));
            // AdapterView throws UnsupportedOperationException from removeAllViews, so its
            // children are cleared but left attached.
            if (!(view instanceof android.widget.AdapterView)) group.removeAllViews();
        } else {
            view.setOnClickListener(null);
        }
    }

    public static void zzc(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void zzd(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void zzfa(String message) {
        Log.i(TAG, message);
    }
}
