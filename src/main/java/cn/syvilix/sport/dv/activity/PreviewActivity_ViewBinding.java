/*
 * Connects PreviewActivity's view fields and click handlers to views under a given root view, and
 * undoes that link in unbind. The constructor looks up each required id under the source view and
 * stores it in an activity field. For six buttons it also installs a debounced listener that calls
 * one activity method. Those six views are kept in the view2131230767-style fields so that unbind
 * can remove their listeners later. unbind must follow construction and can run only once, because
 * it nulls target and throws on a second call.
 */
package cn.syvilix.sport.dv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.syvilix.sport.dv.R;

public class PreviewActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private PreviewActivity target;

  private View view2131230767;

  private View view2131230769;

  private View view2131230995;

  private View view2131230871;

  private View view2131230771;

  private View view2131230768;

  /**
   * Binds against the window's decor view, so every id is searched in the whole activity layout;
   * the lookups throw if the content layout does not yet hold them.
   */
  @UiThread
  public PreviewActivity_ViewBinding(PreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviewActivity_ViewBinding(final PreviewActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredView call throws an IllegalStateException naming the quoted field or method
    // if the id is absent, so every listed id must exist under source; the AsType variants also
    // check the view's class.
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mSurfaceView'", SurfaceView.class);
    target.mPhotoModeTV = Utils.findRequiredViewAsType(source, R.id.photo_mode_tv, "field 'mPhotoModeTV'", TextView.class);
    target.mPhotoModeLine = Utils.findRequiredView(source, R.id.photo_mode_line, "field 'mPhotoModeLine'");
    target.mVideoModeTV = Utils.findRequiredViewAsType(source, R.id.video_mode_tv, "field 'mVideoModeTV'", TextView.class);
    target.mVideoModeLine = Utils.findRequiredView(source, R.id.video_mode_line, "field 'mVideoModeLine'");
    // btn_action backs both a field and a click method, so it is looked up once as a plain View,
    // cast for the field on the next line, then reused for the listener.
    view = Utils.findRequiredView(source, R.id.btn_action, "field 'mAction' and method 'changeMode'");
    target.mAction = Utils.castView(view, R.id.btn_action, "field 'mAction'", ImageButton.class);
    view2131230767 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap normally
    // reaches changeMode only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeMode();
      }
    });
    target.mTVResolution = Utils.findRequiredViewAsType(source, R.id.text_resolution, "field 'mTVResolution'", TextView.class);
    target.mTVAWB = Utils.findRequiredViewAsType(source, R.id.text_awb, "field 'mTVAWB'", TextView.class);
    target.mRecordtimeViews = Utils.findRequiredViewAsType(source, R.id.record_time_views, "field 'mRecordtimeViews'", RelativeLayout.class);
    target.mRecordDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mRecordDot'", TextView.class);
    target.mRecordTimeTV = Utils.findRequiredViewAsType(source, R.id.record_time_tv, "field 'mRecordTimeTV'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mViewsForMode = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mViewsForMode'", RelativeLayout.class);
    target.mViewsForAction = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mViewsForAction'", RelativeLayout.class);
    // The remaining five ids bind only to methods, so no activity field is set; each view is kept
    // solely so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    view2131230769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_mode_btn, "method 'onClickVideoModeRel'");
    view2131230995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVideoModeRel();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_mode_btn, "method 'onClickPhotoModeRel'");
    view2131230871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhotoModeRel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_settings, "method 'showSettingsViews'");
    view2131230771 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSettingsViews();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_album, "method 'goAlbumActivity'");
    view2131230768 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goAlbumActivity();
      }
    });
  }

  /**
   * Nulling the activity's fields and then each stored view's listener drops the references
   * between views and the activity in both directions, so neither keeps the other reachable after
   * unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    PreviewActivity target = this.target;
    // A second call finds target already null and throws instead of silently repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurfaceView = null;
    target.mPhotoModeTV = null;
    target.mPhotoModeLine = null;
    target.mVideoModeTV = null;
    target.mVideoModeLine = null;
    target.mAction = null;
    target.mTVResolution = null;
    target.mTVAWB = null;
    target.mRecordtimeViews = null;
    target.mRecordDot = null;
    target.mRecordTimeTV = null;
    target.mPlayViews = null;
    target.mViewsForMode = null;
    target.mViewsForAction = null;

    view2131230767.setOnClickListener(null);
    view2131230767 = null;
    view2131230769.setOnClickListener(null);
    view2131230769 = null;
    view2131230995.setOnClickListener(null);
    view2131230995 = null;
    view2131230871.setOnClickListener(null);
    view2131230871 = null;
    view2131230771.setOnClickListener(null);
    view2131230771 = null;
    view2131230768.setOnClickListener(null);
    view2131230768 = null;
  }
}
