/*
 * Item decoration for a RecyclerView using GridLayoutManager that spaces grid cells evenly. It
 * gives the first row or column an extra leading gap and splits the side gaps so every cell loses
 * the same total width. onDraw paints a band of the divider colour below each laid-out child
 * except the last.
 */
package cn.syvilix.sport.dv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.syvilix.sport.dv.sth.DensityUtils;

public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    private int  dividerHeight;

    public SimpleDividerDecoration(Context context) {
        this.dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.trans_color));
        // The divider thickness is the result of DensityUtils.dip2px for 10.
        dividerHeight = DensityUtils.dip2px(context, 10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The casts require a GridLayoutManager with grid layout params.
        GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
        final GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        final int childAdapterPosition = parent.getChildAdapterPosition(view);
        final int spanCount = layoutManager.getSpanCount();
        if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
            // Only items in span group 0, the first row, get a top gap, so gaps between rows come
            // from the bottom offsets alone.
            if(layoutManager.getSpanSizeLookup().getSpanGroupIndex(childAdapterPosition, spanCount) == 0) {
                outRect.top = dividerHeight;
            }
            outRect.bottom = dividerHeight;
            if (layoutParams.getSpanSize() == spanCount) {
                outRect.left = outRect.right = dividerHeight;
            } else {
                // Each cell gets d*(spanCount+1)/spanCount in total, split so neighbouring gaps
                // add up to d. With spanCount 3 and d=30, span index 0 gets left 30 and right 10,
                // index 1 gets 20 and 20, and index 2 gets 10 and 30. The inner gaps are 10+20 and
                // 20+10, both 30.
                outRect.left = (int)(1f * (spanCount - layoutParams.getSpanIndex()) / spanCount * dividerHeight);
                outRect.right = (int)((1f * dividerHeight * (spanCount + 1) / spanCount) - outRect.left);
            }
        } else {
            // The same scheme turned sideways: the first column gets a left gap, and the top and
            // bottom offsets are split across the spans.
            if(layoutManager.getSpanSizeLookup().getSpanGroupIndex(childAdapterPosition, spanCount) == 0) { // 判断是否是第一排
                outRect.left  = dividerHeight;
            }
            outRect.right = dividerHeight;
            if (layoutParams.getSpanSize() == spanCount) { // 全行
                outRect.top = outRect.bottom = dividerHeight;
            } else {
                outRect.top = (int)(1f * (spanCount - layoutParams.getSpanIndex()) / spanCount * dividerHeight);
                outRect.bottom = (int)(1f * dividerHeight * (spanCount + 1)/ spanCount - outRect.top);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // Stops at childCount-1, so no band is drawn under the last attached child. Each band
        // spans the width inside the padding and is dividerHeight tall, starting at the child's
        // bottom.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            final float top = child.getBottom();
            final float bottom = child.getBottom() + dividerHeight;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }
}
