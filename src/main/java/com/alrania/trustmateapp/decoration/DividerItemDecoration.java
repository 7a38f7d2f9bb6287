/*
 * Draws a divider drawable, taken from the theme's listDivider attribute, between RecyclerView
 * items laid out by a LinearLayoutManager. getItemOffsets reserves a gap the size of the divider
 * before each item, and onDraw paints the divider into that gap, so both must agree on orientation
 * and size. The orientation is read once from the layout manager and cached in a field that both
 * methods share. With no divider drawable, neither method adds any space or drawing.
 */
package com.alrania.trustmateapp.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * When set, the item at adapter position 0 also gets a gap and a divider before it; otherwise
     * it gets neither.
     */
    private boolean drawFirstDivider = false;
    /**
     * When set, the item at the last adapter position also gets a gap and a divider after it.
     */
    private boolean drawLastDivider = false;
    private Drawable divider;
    /**
     * -1 means not yet resolved; once set it holds the LinearLayoutManager orientation, and later
     * calls reuse it without asking the layout manager again.
     */
    int orientation = -1;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // Only listDivider is read, from the given attributes and the context theme; if nothing
        // resolves, divider stays null and the decoration does nothing.
        final TypedArray a = context
                .obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Resolves the orientation from the LayoutManager, which must be a LinearLayoutManager.
     */
    private int resolveOrientation(RecyclerView parent) {
        if (orientation == -1) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) parent.getLayoutManager())
                        .getOrientation();
            } else {
                // Any other layout manager throws here on every call, since orientation stays -1.
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
        return orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                         RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // A view with no known adapter position gets no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || (position == 0 && !drawFirstDivider)) {
            return;
        }
        if (orientation == -1) {
            resolveOrientation(parent);
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space goes before each item (above, or left when horizontal). When drawLastDivider
            // is set, the item at position state.getItemCount() - 1 also gets an equal gap after it, e.g. a
            // 2px divider gives top = 2 and bottom = 2.
            outRect.top = divider.getIntrinsicHeight();
            if (drawLastDivider && position == state.getItemCount() - 1) {
                outRect.bottom = outRect.top;
            }
        } else {
            // Horizontal lists reserve the divider's width to the left of each item instead.
            outRect.left = divider.getIntrinsicWidth();
            if (drawLastDivider && position == state.getItemCount() - 1) {
                outRect.right = outRect.left;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }
        // Uses the cached value when present, otherwise resolves it and caches it.
        final int orientation = this.orientation != -1 ?
                this.orientation : resolveOrientation(parent);
        int childCount = parent.getChildCount();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        final int size;
        // Only the item at adapter position 0 goes without a divider, so a first child scrolled
        // past it gets one too.
        int startIndex = drawFirstDivider || (childCount > 0
                && parent.getChildAdapterPosition(parent.getChildAt(0)) != 0) ? 0 : 1;
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            // Vertical dividers span the parent's width inside its padding, so only top and bottom
            // change per child; horizontal ones span the height inside the padding instead.
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        for (int i = startIndex; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider fills the gap reserved above the child, outside its margin: a child
                // with top 100, topMargin 4 and a 2px divider gets bounds 94 to 96.
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;
            } else { //horizontal
                left = child.getLeft() - params.leftMargin - size;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // show last divider
        if (drawLastDivider && childCount > 0) {
            View child = parent.getChildAt(childCount - 1);
            final int position = parent.getChildAdapterPosition(child);
            // Drawn only when the last attached child sits at position state.getItemCount() - 1, matching the
            // extra offset given to that item.
            if (position == state.getItemCount() - 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    // Placed just past the child's bottom margin, inside the extra bottom offset
                    // that getItemOffsets gives this item.
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + size;
                } else { //horizontal
                    left = child.getRight() + params.rightMargin;
                    right = left + size;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
