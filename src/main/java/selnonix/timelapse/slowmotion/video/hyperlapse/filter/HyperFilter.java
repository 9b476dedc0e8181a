/*
 * Sets up a full-screen quad for drawing. Static vertex and texture-coordinate buffers and a
 * shared program are filled lazily by the first instance; each instance also builds its own
 * program and holds matrix storage. Shader sources are MainActivity.decryptIt applied to
 * MainActivity.getVT() and getFR() with MainActivity.mContext.mKey, and they go to
 * SafeParcelWriter.buildProgram. MainActivity.mContext must be set before construction.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.filter;

import android.content.Context;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import selnonix.timelapse.slowmotion.video.hyperlapse.activity.MainActivity;
import selnonix.timelapse.slowmotion.video.hyperlapse.renderer.RenderBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class HyperFilter {

  /**
   * Each (s, t) pair belongs to the corner at the same index in SQUARE_COORDS, for example corner
   * (1, -1) gets (1, 0).
   */
  public static final float[] TEXTURE_COORDS = {
      1, 0,
      0, 0,
      1, 1,
      0, 1
  };
  /**
   * Holds the same four pairs as TEXTURE_COORDS with the second and third swapped, so corner (-1,
   * -1) gets (1, 1) instead of (0, 0).
   */
  public static final float[] ROTATED_TEXTURE_COORDS = {
      1, 0,
      1, 1,
      0, 0,
      0, 1
  };
  /**
   * 0 means the shared program is not built yet.
   */
  public static int PROGRAM = 0;
  public static FloatBuffer VERTEX_BUF;
  public static FloatBuffer TEXTURE_COORD_BUF;
  public static FloatBuffer ROTATED_TEXTURE_COORD_BUF;
  public static RenderBuffer CAMERA_RENDER_BUF;
  /**
   * Four (x, y) corners spanning -1 to 1 on both axes.
   */
  public static final float[] SQUARE_COORDS = {
      1, -1,
      -1, -1,
      1, 1,
      -1, 1
  };
  public int mvTexCoordLocation;
  public int mvPositionLocation;
  public int miChannel0Location;
  /**
   * Wall-clock time captured when each instance is created.
   */
  public final long START_TIME = System.currentTimeMillis();
  public int programImg = 0;

  public int iFrame = 0;

  /**
   * Each array holds 16 floats, the size of a 4x4 matrix.
   */
  public float[] mCameraTransformMatrix = new float[16];
  public float[] mOrthoMatrix = new float[16];
  public float[] mOrientationMatrix = new float[16];

  public HyperFilter(Context context) {

    if (VERTEX_BUF == null) {
      // 8 floats × 4 bytes gives a 32-byte direct buffer in native byte order. position(0) rewinds
      // after put so reads start at the first coordinate.
      VERTEX_BUF = ByteBuffer.allocateDirect(SQUARE_COORDS.length * 4)
          .order(ByteOrder.nativeOrder())
          .asFloatBuffer();
      VERTEX_BUF.put(SQUARE_COORDS);
      VERTEX_BUF.position(0);
    }
    if (TEXTURE_COORD_BUF == null) {
      TEXTURE_COORD_BUF = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4)
          .order(ByteOrder.nativeOrder())
          .asFloatBuffer();
      TEXTURE_COORD_BUF.put(TEXTURE_COORDS);
      TEXTURE_COORD_BUF.position(0);
    }
    if (ROTATED_TEXTURE_COORD_BUF == null) {
      ROTATED_TEXTURE_COORD_BUF = ByteBuffer.allocateDirect(ROTATED_TEXTURE_COORDS.length * 4)
          .order(ByteOrder.nativeOrder())
          .asFloatBuffer();
      ROTATED_TEXTURE_COORD_BUF.put(ROTATED_TEXTURE_COORDS);
      ROTATED_TEXTURE_COORD_BUF.position(0);
    }

    // Shared program is built once; shader sources are stored encrypted
    if (PROGRAM == 0) {
      final String vertexShader =
          MainActivity.decryptIt(MainActivity.getVT(), MainActivity.mContext.mKey);
      final String fragmentShader =
          MainActivity.decryptIt(MainActivity.getFR(), MainActivity.mContext.mKey);

      PROGRAM = SafeParcelWriter.buildProgram(vertexShader, fragmentShader);
    }

    final String vertexShader =
        MainActivity.decryptIt(MainActivity.getVT(), MainActivity.mContext.mKey);
    final String fragmentShader =
        MainActivity.decryptIt(MainActivity.getFR(), MainActivity.mContext.mKey);

    // Unlike PROGRAM, programImg is built anew for every instance from the same two sources.
    programImg = SafeParcelWriter.buildProgram(vertexShader, fragmentShader);

  }
}
