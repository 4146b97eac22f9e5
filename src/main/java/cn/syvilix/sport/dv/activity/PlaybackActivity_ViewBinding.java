/*
 * Binds PlaybackActivity's surface view, play button, progress bar and two time labels from a
 * source view, the window's decor view by default, and wires the back button to onBackClick
 * through a debounced listener. unbind clears those fields and the listener once, and calling it
 * again throws IllegalStateException. Lookups throw if an id is missing or its view has the wrong
 * type, so the constructor must run after the content view is set.
 */
package cn.syvilix.sport.dv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.syvilix.sport.dv.R;

public class PlaybackActivity_ViewBinding implements Unbinder {
  private PlaybackActivity target;

  /**
   * Kept only so unbind can detach the back button's listener.
   */
  private View view2131230769;

  @UiThread
  public PlaybackActivity_ViewBinding(PlaybackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaybackActivity_ViewBinding(final PlaybackActivity target, View source) {
    this.target = target;

    View view;
    // The typed lookup checks the view's class and names the field in the error when it does not
    // match.
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.live_view, "field 'mSurfaceView'", SurfaceView.class);
    target.mPlay = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'mPlay'", ImageButton.class);
    target.mPb = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mPb'", ProgressBar.class);
    target.mTimeProgress = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimeProgress'", TextView.class);
    target.mTimeTotal = Utils.findRequiredViewAsType(source, R.id.progress_tv_total, "field 'mTimeTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    view2131230769 = view;
    // The debouncing listener ignores repeated taps in quick succession, so one double tap calls
    // onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaybackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurfaceView = null;
    target.mPlay = null;
    target.mPb = null;
    target.mTimeProgress = null;
    target.mTimeTotal = null;

    view2131230769.setOnClickListener(null);
    view2131230769 = null;
  }
}
