/*
 * Exposes the raw item list that RefreshRecycleView reads and appends footer items to.
 */
package com.ximalaya.kidknowledge.widgets.refresh;

import java.util.List;

public interface DataProvider {
    List getData();
}
