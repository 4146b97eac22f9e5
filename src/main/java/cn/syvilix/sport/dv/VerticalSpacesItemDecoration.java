/*
 * Item decoration that puts a fixed gap on the left, right and bottom of every item, plus a top
 * gap for the first adapter position only, so rows are separated by exactly one gap. onDraw fills
 * the gap under each visible child with light grey.
 */
package cn.syvilix.sport.dv;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpacesItemDecoration extends RecyclerView.ItemDecoration {
    int space;

    Paint mPaint;

    public VerticalSpacesItemDecoration(int space) {
        this.space = space;
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(239, 239, 239));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Only adapter position 0 gets a top gap; gaps between rows come from the bottom offsets.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHorizontal(c,parent);
    }

    /**
     * 添加横向 item 分割线
     * @param c
     * @param parent
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();//这里表示用LinearLayout
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();//child即为要添加分割线的view
            // The band starts below the child's bottom margin and is one gap tall, so it covers
            // the bottom offset set in getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + space;

            // The band is widened by the child's left and right margins.
            c.drawRect(child.getLeft()-params.leftMargin,top,child.getRight()+params.rightMargin,bottom,mPaint);
        }
    }
}
