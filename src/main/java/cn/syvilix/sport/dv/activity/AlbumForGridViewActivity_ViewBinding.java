/*
 * Connects an AlbumForGridViewActivity to its layout. The constructor looks up each required view
 * under a source view, stores the two title text views and the grid in the activity's fields, and
 * attaches click listeners that call the activity's handlers. unbind reverses this once by nulling
 * those fields and detaching every listener, and a second call throws. The constructor must run
 * after the layout is set, because each required lookup throws when its id is missing.
 */
package cn.syvilix.sport.dv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.syvilix.sport.dv.R;

public class AlbumForGridViewActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so null marks the bindings as already released.
   */
  private AlbumForGridViewActivity target;

  /**
   * Each clicked view is kept so unbind can remove its listener without another lookup.
   */
  private View view2131230921;

  private View view2131230922;

  private View view2131230769;

  private View view2131230748;

  private View view2131230738;

  private View view2131230740;

  @UiThread
  public AlbumForGridViewActivity_ViewBinding(AlbumForGridViewActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumForGridViewActivity_ViewBinding(final AlbumForGridViewActivity target,
      View source) {
    this.target = target;

    View view;
    // The description string names the field and method and goes into the exception message if the
    // id is absent or the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.select_photo, "field 'mTitlePhotoTV' and method 'selectPhotoClick'");
    target.mTitlePhotoTV = Utils.castView(view, R.id.select_photo, "field 'mTitlePhotoTV'", TextView.class);
    view2131230921 = view;
    // The debouncing listener ignores repeated clicks in quick succession, so a double tap runs
    // selectPhotoClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_video, "field 'mTitleVideoTV' and method 'selectVideoClick'");
    target.mTitleVideoTV = Utils.castView(view, R.id.select_video, "field 'mTitleVideoTV'", TextView.class);
    view2131230922 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectVideoClick();
      }
    });
    // The grid is bound as a field only and gets no click listener.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mGridView'", GridView.class);
    // The back view and the three action views get listeners only, with no activity field.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    view2131230769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_select_all, "method 'btnSelectAll'");
    view2131230748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_delete, "method 'actionDelete'");
    view2131230738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_download, "method 'actionDownload'");
    view2131230740 = view;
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
    AlbumForGridViewActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlePhotoTV = null;
    target.mTitleVideoTV = null;
    target.mGridView = null;

    // Removing the listeners stops these views from holding listeners that reference the activity.
    view2131230921.setOnClickListener(null);
    view2131230921 = null;
    view2131230922.setOnClickListener(null);
    view2131230922 = null;
    view2131230769.setOnClickListener(null);
    view2131230769 = null;
    view2131230748.setOnClickListener(null);
    view2131230748 = null;
    view2131230738.setOnClickListener(null);
    view2131230738 = null;
    view2131230740.setOnClickListener(null);
    view2131230740 = null;
  }
}
