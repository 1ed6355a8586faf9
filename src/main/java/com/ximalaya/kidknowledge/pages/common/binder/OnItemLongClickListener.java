/*
 * Callback for a row long press that returns true to consume it; the nested no-op returns false,
 * so the press is never consumed.
 */
package com.ximalaya.kidknowledge.pages.common.binder;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, int position);

    class NoOpOnItemLongClickListener implements OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(View view, int position) {
            // NoOp on item long click
            return false;
        }
    }
}
