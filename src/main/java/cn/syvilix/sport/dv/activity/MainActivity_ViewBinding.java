/*
 * Binds MainActivity's three tab indicator lines from a source view, the window's decor view by
 * default, and unbind clears those fields once, throwing IllegalStateException on a second call.
 * No click listeners are set, so unbind has none to remove.
 */
package cn.syvilix.sport.dv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.syvilix.sport.dv.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout.
    target.mDeviceLine = Utils.findRequiredView(source, R.id.device_line, "field 'mDeviceLine'");
    target.mAlbumLine = Utils.findRequiredView(source, R.id.album_line, "field 'mAlbumLine'");
    target.mAboutLine = Utils.findRequiredView(source, R.id.about_line, "field 'mAboutLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceLine = null;
    target.mAlbumLine = null;
    target.mAboutLine = null;
  }
}
