/*
 * Checked exception with a fixed message telling the developer that a RecyclerView adapter must
 * implement IRecyclerViewAdapter so data can be bound automatically.
 */
package com.ximalaya.ting.android.xmtrace.error;

public class AdapterNotBoundException extends Exception {

    public AdapterNotBoundException() {
        super(
            "你的app已经接入了可视化埋点，recyclerView的adapter必须实现可视化框架提供的 IRecyclerViewAdapter接口，进行自动数据绑定！"
                + '\n' + "若想忽略，请");
    }

}
