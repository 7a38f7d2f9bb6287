/*
 * Robolectric tests that lay out a RecyclerView decorated with DividerItemDecoration and check the
 * space it reserves and where it paints. Native graphics mode makes drawing onto a Bitmap produce
 * real pixels. The list helper measures and lays out a fixed-size list by hand, so child positions
 * exist without a window. A pixel value of 0 means fully transparent, that is, nothing was painted
 * there.
 */
package com.alrania.trustmateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.trustmateapp.decoration.DividerItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DividerItemDecorationTest {

    /** A laid out 200 x 400 list of three 40 px items, decorated. */
    private static RecyclerView list(Activity activity, int orientation, DividerItemDecoration decoration) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, orientation, false));
        list.addItemDecoration(decoration);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView item = new TextView(parent.getContext());
                item.setLayoutParams(orientation == LinearLayoutManager.VERTICAL
                        ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40)
                        : new RecyclerView.LayoutParams(40, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Both measure specs are EXACTLY, so the list is exactly 200 by 400 and all three 40 px
        // items fit, which keeps every child available to getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);
        return list;
    }

    @Test
    public void verticalListGetsDividersAboveAllButTheFirstItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DividerItemDecoration decoration = new DividerItemDecoration(activity, null);
        RecyclerView list = list(activity, LinearLayoutManager.VERTICAL, decoration);

        // size is the theme divider's height, and each later item moves down by one more divider.
        // With a 2 px divider, for example, the tops would be 0, 42 and 84.
        int size = activity.obtainStyledAttributes(new int[]{android.R.attr.listDivider}).getDrawable(0).getIntrinsicHeight();
        assertEquals(0, list.getChildAt(0).getTop());
        assertEquals(40 + size, list.getChildAt(1).getTop());
        assertEquals(80 + 2 * size, list.getChildAt(2).getTop());

        Bitmap bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decoration.onDraw(canvas, list, new RecyclerView.State());
        // The divider is painted in the gap above items 1 and 2, from 40 and from 80 + size. The
        // painted row 40, the blank row 41 and the painted row 81 together fit a 1 px divider.
        assertEquals(0, bitmap.getPixel(100, 20));
        assertNotEquals(0, bitmap.getPixel(100, 40));
        assertEquals(0, bitmap.getPixel(100, 41));
        assertNotEquals(0, bitmap.getPixel(100, 81));
    }

    @Test
    public void horizontalListGetsDividersInTheGapLeftOfEachItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DividerItemDecoration decoration = new DividerItemDecoration(activity, null);
        RecyclerView list = list(activity, LinearLayoutManager.HORIZONTAL, decoration);

        // The horizontal gap is measured from the layout: the second item's left edge minus the
        // first item's 40 px width.
        int size = list.getChildAt(1).getLeft() - 40;
        Bitmap bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        decoration.onDraw(new Canvas(bitmap), list, new RecyclerView.State());
        // The last column of the gap must be painted and the second item's first column left
        // blank; for example, size 1 gives columns 40 and 41.
        assertNotEquals(0, bitmap.getPixel(40 + size - 1, 200));
        assertEquals(0, bitmap.getPixel(40 + size, 200));
    }
}
