// Stand-in for the photo selector library (outside code, not served): the builder its callers use, which opens
// PhotoSelectActivity; the picked images come back as file paths in the "select_result" extra.
package com.dorrevio.photoselector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoSelector {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SELECTED = "selected";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int maxCount = 9;
        private ArrayList<String> selected = new ArrayList<>();
        private boolean showCamera;
        private int columnCount = 4;
        private boolean materialDesign;
        private int toolBarColor;
        private int bottomBarColor;
        private int statusBarColor;

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setMaxSelectCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setSelected(ArrayList<String> selected) {
            this.selected = selected == null ? new ArrayList<>() : selected;
            return this;
        }

        public Builder setGridColumnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        public Builder setMaterialDesign(boolean materialDesign) {
            this.materialDesign = materialDesign;
            return this;
        }

        public Builder setToolBarColor(int color) {
            this.toolBarColor = color;
            return this;
        }

        public Builder setBottomBarColor(int color) {
            this.bottomBarColor = color;
            return this;
        }

        public Builder setStatusBarColor(int color) {
            this.statusBarColor = color;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoSelectActivity.class)
                    .putExtra(EXTRA_MAX_COUNT, maxCount)
                    .putStringArrayListExtra(EXTRA_SELECTED, selected);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
