/*
 * Lays out up to nine adapter-made image cells in a grid. setImagesData rebuilds the cells, picks
 * columns and rows and asks for a layout; onMeasure sizes each square cell, and onLayout places
 * cells row by row. A tap goes first to the adapter, then to the listener set here; a long press
 * counts as handled if either returns true. The adapter must be set before setImagesData,
 * otherwise the grid hides.
 */
package com.ximalaya.ting.android.kidknowledge.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine images in a grid of three columns (two for four images), each cell square, with a gap
 * between cells. The adapter makes and fills the cells and hears taps; listeners set here hear them too.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_SIZE = 9;

    private NineGridViewAdapter<T> adapter;
    private List<T> imagesData = new ArrayList<>();
    private final List<ImageView> imageViews = new ArrayList<>();
    private int gap;
    private int columns;
    private int rows;
    private int cellSize;
    private OnItemImageClickListener<T> itemImageClickListener;
    private OnItemImageLongClickListener<T> itemImageLongClickListener;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default gap of 4dp in pixels; at density 3 that is 12.
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setGap(int gap) {
        this.gap = gap;
        requestLayout();
    }

    public void setItemImageClickListener(OnItemImageClickListener<T> listener) {
        this.itemImageClickListener = listener;
    }

    public void setItemImageLongClickListener(OnItemImageLongClickListener<T> listener) {
        this.itemImageLongClickListener = listener;
    }

    /** Shows the first nine items of the list; an empty or null list hides the grid. */
    public void setImagesData(List<T> list) {
        // Old cells go first, so an early return below leaves an empty, hidden grid.
        removeAllViews();
        imageViews.clear();
        if (list == null || list.isEmpty() || adapter == null) {
            imagesData = new ArrayList<>();
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Longer lists are cut to a copy of the first nine; shorter ones are kept as given.
        imagesData = list.size() > MAX_SIZE ? new ArrayList<>(list.subList(0, MAX_SIZE)) : list;
        int count = imagesData.size();
        // Counts 1 to 3 give that many columns, 4 gives two by two, 5 to 9 give three. Rows round
        // up: 5 images in 3 columns make (5+2)/3 = 2 rows.
        columns = count == 4 ? 2 : Math.min(count, 3);
        rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            ImageView imageView = makeImageView(i);
            imageViews.add(imageView);
            addView(imageView, generateDefaultLayoutParams());
            adapter.onDisplayImage(getContext(), imageView, imagesData.get(i));
        }
        requestLayout();
    }

    private ImageView makeImageView(final int index) {
        final ImageView imageView = adapter.generateImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onItemImageClick(getContext(), imageView, index, imagesData);
                if (itemImageClickListener != null) {
                    itemImageClickListener.onItemImageClick(getContext(), imageView, index, imagesData);
                }
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean consumed = adapter.onItemImageLongClick(getContext(), imageView, index, imagesData);
                if (itemImageLongClickListener != null) {
                    // The listener runs even when the adapter already consumed the press, because
                    // it sits left of the ||.
                    consumed = itemImageLongClickListener.onItemImageLongClick(getContext(), imageView, index, imagesData) || consumed;
                }
                return consumed;
            }
        });
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no data or no given width the grid measures 0 high.
        int height = 0;
        if (!imagesData.isEmpty() && width > 0) {
            int available = width - getPaddingLeft() - getPaddingRight();
            // Always a third of the inner width, whatever the column count. For width 300, no
            // padding and gap 12: (300-24)/3 = 92; with two rows the height is 92*2+12 = 196.
            cellSize = (available - gap * 2) / 3;
            height = cellSize * rows + gap * (rows - 1) + getPaddingTop() + getPaddingBottom();
            int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (ImageView imageView : imageViews) {
                imageView.measure(cellSpec, cellSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < imageViews.size(); i++) {
            // With no cells the loop doesn't run, so columns is never used as a divisor while 0.
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (cellSize + gap);
            int top = getPaddingTop() + row * (cellSize + gap);
            imageViews.get(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
