/*
 * Implements x_2. Methods a, c and d pass themselves to static helpers on w_2, and b returns
 * e_2.f().
 */
package media.matroska;

import O0.r_2;
import O0.w_2;
import O0.x_2;

import android.net.Uri;

import media.matroska.e_2;

import java.util.Map;

import l1.t_2;

public final class MatroskaExtractorsFactory implements x_2 {
  @Override
  public x_2 a(t_2.a_2 factory) {
    return w_2.c(this, factory);
  }

  @Override
  public final r_2[] b() {
    return e_2.f();
  }

  @Override
  public x_2 c(boolean enabled) {
    return w_2.b(this, enabled);
  }

  @Override
  public r_2[] d(Uri uri, Map map) {
    return w_2.a(this, uri, map);
  }
}
