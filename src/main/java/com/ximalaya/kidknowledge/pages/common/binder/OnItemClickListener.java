/*
 * Callback for a row tap, given the tapped view and the adapter position; the nested class ignores
 * every tap.
 */
package com.ximalaya.kidknowledge.pages.common.binder;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    class  NoOpOnItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // NoOp on item click
        }
    }
}
