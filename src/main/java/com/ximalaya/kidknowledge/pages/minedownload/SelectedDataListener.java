/*
 * Callback that receives the current selected items whenever the selection changes.
 */
package com.ximalaya.kidknowledge.pages.minedownload;

import java.util.List;

public interface SelectedDataListener {

    void onSelectionChanged(List data);
}
