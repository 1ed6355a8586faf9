/*
 * A titled list dialog shows strings taken from a List or from a string-array resource and hands
 * row taps to an OnItemClickListener. The constructors only store state. onCreate inflates the
 * layout, optionally fixes the panel width, sets the title and attaches a MenuAdapter. For each
 * row the adapter shows the string and shows a marker image only on checkedIndex, then passes the
 * row to the optional MenuItemBinder. The adapter reads the dialog's items, checkedIndex and
 * activity fields on every getView, so setItems, updateItem and setCheckedIndex take effect
 * through notifyDataSetChanged. Each row is inflated through LayoutInflaterAgent.aroundInflate
 * with a MenuItemInflateClosure.
 */
package com.ximalaya.kidknowledge.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class MenuDialog extends Dialog {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HIGHLIGHT = 1;

    private List<String> items;
    /**
     * Applied to the title view only in onCreate, so setMenuTitle must be called before the dialog
     * is first shown.
     */
    private String menuTitle = "请选择需要的操作";
    private int initialSelection = 0;
    private ListView listView;
    private OnItemClickListener itemClickListener;
    private MenuAdapter adapter;
    private boolean fixedWidth = false;
    /**
     * No row position equals -1, so every marker image stays hidden until setCheckedIndex picks a
     * row.
     */
    private int checkedIndex = -1; // -1无选中
    private Activity activity;
    /**
     * Optional. When it is null, rows get only the default text and marker handling from getView.
     */
    MenuItemBinder binder;

    public MenuDialog(Activity context, List<String> items, boolean fixedWidth, OnItemClickListener itemClickListener,
                      MenuItemBinder binder) {
        super(context, R.style.menuDialog);
        this.activity = context;
        this.items = items;
        this.fixedWidth = fixedWidth;
        this.itemClickListener = itemClickListener;
        this.binder = binder;
    }

    public MenuDialog(Activity context, int itemsRes, boolean fixedWidth, OnItemClickListener itemClickListener) {
        // The resource-based constructors convert the string array with loadItems before
        // delegating to the main constructor.
        this(context, loadItems(context, itemsRes), fixedWidth, itemClickListener, null);
    }

    public MenuDialog(Activity context, int itemsRes, OnItemClickListener itemClickListener) {
        this(context, loadItems(context, itemsRes), false, itemClickListener, null);
    }

    public MenuDialog(Activity context, int itemsRes, boolean fixedWidth, OnItemClickListener itemClickListener,
                      MenuItemBinder binder) {
        this(context, loadItems(context, itemsRes), fixedWidth, itemClickListener, binder);
    }

    public MenuDialog(Activity context, int itemsRes, OnItemClickListener itemClickListener,
                      MenuItemBinder binder) {
        this(context, loadItems(context, itemsRes), false, itemClickListener, binder);
    }

    public MenuDialog(Activity context, List<String> items, boolean fixedWidth, OnItemClickListener listener) {
        this(context, items, fixedWidth, listener, null);
    }

    public MenuDialog(Activity context, List<String> items, boolean fixedWidth, OnItemClickListener listener,
                      int initialSelection) {
        this(context, items, fixedWidth, listener, null);
        setInitialSelection(initialSelection);
    }

    public MenuDialog(Activity context, List<String> items, OnItemClickListener listener) {
        this(context, items, false, listener, null);
    }

    public MenuDialog(Activity context, List<String> items, boolean fixedWidth) {
        this(context, items, fixedWidth, null, null);
    }

    public MenuDialog(Activity context, List<String> items) {
        this(context, items, false, null, null);
    }

    public MenuDialog(Activity context, int itemsRes) {
        this(context, loadItems(context, itemsRes), false, null, null);
    }

    /**
     * Copies each CharSequence of the string-array, in order, as a String into a new ArrayList. A
     * 3-entry array gives a 3-element list that updateItem can modify in place. The array is read
     * through the application context's resources.
     */
    private static List<String> loadItems(Context context, int itemsRes) {
        List<String> items = new ArrayList<String>();
        CharSequence[] _items = context.getApplicationContext().getResources()
                .getTextArray(itemsRes);
        for (CharSequence s : _items) {
            items.add(s.toString());
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the platform rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_menu_dialog);
        // When fixedWidth is set, the layout width of context_ll becomes the pixel value that
        // DensityUtils.dp2px returns for 350.
        if (fixedWidth) {
            LinearLayout contextLl = (LinearLayout) findViewById(R.id.context_ll);
            ViewGroup.LayoutParams layoutParams = contextLl.getLayoutParams();
            layoutParams.width = DensityUtils.dp2px(getContext(), 350);
            contextLl.setLayoutParams(layoutParams);
        }
        listView = (ListView) findViewById(R.id.listview);
        ((TextView) findViewById(R.id.title_tv)).setText(menuTitle);
        // The binder field is read each time a row is bound, so a binder set on the dialog later
        // is still used.
        adapter = new MenuAdapter() {

            @Override
            public void bindItem(String item, MenuViewHolder holder) {
                if (binder != null) {
                    binder.bindItem(item, holder);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    /**
     * The adapter reads this field directly, so notifying it is enough to redraw. Before onCreate
     * the adapter is null, and the new list is picked up when the adapter is created.
     */
    public void setItems(List<String> items) {
        this.items = items;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<String> getItems() {
        return this.items;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null list or an index outside 0 to size-1 is ignored. Otherwise the entry is replaced in
     * place, so the list must support set.
     */
    public void updateItem(int index, String species) {
        if (items != null && index >= 0 && index < items.size()) {
            items.set(index, species);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setInitialSelection(int initialSelection) {
        this.initialSelection = initialSelection;
    }

    /**
     * Calls the adapter directly, so it relies on onCreate having already run, which happens on
     * the first show.
     */
    public void setCheckedIndex(int index) {
        checkedIndex = index;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        // The first super.show runs onCreate, so listView exists by the next line. The listener is
        // read from the field at each show, so setItemClickListener must be called before show.
        super.show();
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * A non-static inner class, so it reads the enclosing dialog's items, checkedIndex and
     * activity rather than keeping copies.
     */
    abstract class MenuAdapter extends BaseAdapter {
        private static JoinPoint.StaticPart inflateJoinPoint = null;

        static {
            initJoinPoints();
        }

        /**
         * Builds the static join point for the row inflate call once, when the class initializes.
         * Every getView inflation reuses it.
         */
        private static void initJoinPoints() {
            Factory factory = new Factory("MenuDialog.java", MenuAdapter.class);
            inflateJoinPoint = factory.makeSJP("method-call",
                    factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                            "resource:root", "", "android.view.View"), 73);
        }

        public MenuAdapter() {

        }

        @Override
        public int getCount() {

            // The row count follows whatever list the dialog holds at the moment of the call.
            return items.size();

        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids can't tell rows apart.
            return 0;
        }

        /**
         * The plain inflate that the closure finally calls. The adapter and joinPoint arguments
         * are not used here, and with a null root the new view is returned unattached.
         */
        static final View inflateItem(MenuAdapter adapter, LayoutInflater inflater, int layoutId, ViewGroup root,
                                      JoinPoint joinPoint) {
            return inflater.inflate(layoutId, root);
        }

        @Override
        public View getView(int poistion, View convertView, ViewGroup parent) {
            try {
                View view = convertView;
                MenuViewHolder holder;
                // A new row is inflated and gets a holder stored in its tag. A recycled
                // convertView gets its holder back from that tag, so the findViewById calls happen
                // only once per row view.
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                            Conversions.intObject(R.layout.item_menu_dialog), null);
                    LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
                    // The order must match the casts in MenuItemInflateClosure.run: adapter,
                    // inflater, boxed layout id, null root, join point.
                    Object[] state = {this, inflater, Conversions.intObject(R.layout.item_menu_dialog), null, joinPoint};
                    // The agent receives the closure linked to the join point, and the View it
                    // returns becomes the row.
                    view = (View) agent.aroundInflate(new MenuItemInflateClosure(state).linkClosureAndJoinPoint(4112));
                    holder = new MenuViewHolder();
                    view.setTag(holder);
                    holder.titleView = (TextView) view.findViewById(R.id.group_item);
                    holder.newFeatureView = (ImageView) view.findViewById(R.id.new_feature);
                } else {
                    holder = (MenuViewHolder) view.getTag();
                }
                // 赋值
                holder.titleView.setText(items.get(poistion));
                // Visibility is set on both branches because a recycled row may still show the
                // marker from an earlier position.
                if (poistion == checkedIndex) {
                    holder.newFeatureView.setVisibility(View.VISIBLE);
                } else {
                    holder.newFeatureView.setVisibility(View.GONE);
                }
                // The binder runs after the defaults, so it can override the text or the marker's
                // visibility.
                bindItem(items.get(poistion), holder);
                return view;
            } catch (Throwable throwable) {
                // Any throwable, checked or not, leaves getView unchanged even though getView
                // declares no checked exceptions.
                throw rethrow(throwable);
            }
        }

        public abstract void bindItem(String item, MenuViewHolder holder);

        // rethrows a checked throwable without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased at run time, so the original throwable is thrown as it is.
            // The RuntimeException return type only lets callers write throw rethrow(...), and the
            // method never returns normally.
            throw (T) thrown;
        }
    }

    /**
     * A non-static inner class. Its two views are looked up once when a row is inflated and then
     * reused through the row's tag.
     */
    public class MenuViewHolder {
        public TextView titleView;
        public ImageView newFeatureView;
    }

    /**
     * Called for each row after the default text and marker are set.
     */
    public interface MenuItemBinder {
        void bindItem(String item, MenuViewHolder holder);
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }
}
