/*
 * Wires an AlbumActivity to its layout. The constructor looks up each view by id, stores five of
 * them in the activity's fields and attaches debounced click listeners that call the activity's
 * handler methods. unbind reverses all of it. The one-argument constructor uses the window's decor
 * view as the root, so the content view must already be set when it runs. Each clicked view is
 * kept in a field of its own so unbind can detach its listener later.
 */
package cn.syvilix.sport.dv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.syvilix.sport.dv.R;

public class AlbumActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the bindings as already
   * released.
   */
  private AlbumActivity target;

  /**
   * Clickable views kept only so unbind can remove their listeners. backView and the three action
   * views have no matching field in the activity.
   */
  private View selectPhotoView;
  private View selectVideoView;
  private View selectBtnView;
  private View backView;
  private View selectAllView;
  private View deleteView;
  private View downloadView;

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumActivity_ViewBinding(final AlbumActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source. The description string is used only
    // in that error message.
    view = Utils.findRequiredView(source, R.id.select_photo, "field 'mTitlePhotoTV' and method 'selectPhotoClick'");
    target.mTitlePhotoTV = Utils.castView(view, R.id.select_photo, "field 'mTitlePhotoTV'", TextView.class);
    selectPhotoView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap does not run
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_video, "field 'mTitleVideoTV' and method 'selectVideoClick'");
    target.mTitleVideoTV = Utils.castView(view, R.id.select_video, "field 'mTitleVideoTV'", TextView.class);
    selectVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectVideoClick();
      }
    });
    // Views bound without a click handler are looked up and type-checked in one call.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_select, "field 'mSelect' and method 'editModeSwitch'");
    target.mSelect = Utils.castView(view, R.id.btn_select, "field 'mSelect'", TextView.class);
    selectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editModeSwitch();
      }
    });
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mBottomViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_select_all, "method 'btnSelectAll'");
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_delete, "method 'actionDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_download, "method 'actionDownload'");
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionDownload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumActivity target = this.target;
    // A second unbind call fails here instead of running on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields and detaching every listener means this binding no longer
    // holds the views or the activity.
    target.mTitlePhotoTV = null;
    target.mTitleVideoTV = null;
    target.mRecyclerView = null;
    target.mSelect = null;
    target.mBottomViews = null;

    selectPhotoView.setOnClickListener(null);
    selectPhotoView = null;
    selectVideoView.setOnClickListener(null);
    selectVideoView = null;
    selectBtnView.setOnClickListener(null);
    selectBtnView = null;
    backView.setOnClickListener(null);
    backView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
  }
}
