package com.ximalaya.kidknowledge.pages.downloading;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The build's pipeline end to end: app code reads its colour by R id from the resources aapt made. */
@RunWith(RobolectricTestRunner.class)
public class DividerItemDecorationTest {

    @Test
    public void drawsDividersInTheColourResourceBetweenItems() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(context);
        list.addItemDecoration(divider);
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 1000);

        List<int[]> rects = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(new int[]{(int) top, (int) bottom, paint.getColor()});
            }
        };
        divider.onDraw(canvas, list, new RecyclerView.State());

        assertEquals(3, list.getChildCount());
        assertEquals(2, rects.size());
        int height = (int) (0.5f * context.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(list.getChildAt(0).getBottom(), rects.get(0)[0]);
        assertEquals(list.getChildAt(0).getBottom() + height, rects.get(0)[1]);
        assertEquals(0xFFEDEDED, rects.get(1)[2]);
    }
}
