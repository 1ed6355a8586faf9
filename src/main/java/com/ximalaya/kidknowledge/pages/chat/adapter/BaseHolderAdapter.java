/*
 * Backs a RecyclerView with a mutable item list and builds every ViewHolder by reflection from one
 * registered layout id and holder class. The constructor stores the context and list, then calls
 * the subclass's initialize, where setViewType is expected to set layoutRes and itemViewClass
 * before the first onCreateViewHolder. Inflation goes through LayoutInflaterAgent.aroundInflate
 * with a ViewInflateClosure that calls back into the static inflateView. Subclasses bind rows in
 * bindItem and attach clicks with bindClickListener, which stores position, item and holder as
 * view tags. onClick reads those tags back, then calls dispatchItemClick and after it the optional
 * OnItemClickListener.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 通过反射创建ViewHolder的列表适配器，子类在<code>initialize</code>中完成初始化，
 * 使用前需调用setViewType设置布局和holder类型
 *
 * @param <T> 类的类型
 * @param <V> viewholder的类型
 */
public abstract class BaseHolderAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V>
        implements View.OnClickListener {

    /**
     * Static join point descriptions, filled once by initJoinPoints from the static initializer;
     * each click builds its runtime JoinPoint from this one.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    /**
     * Used by onCreateViewHolder to build the JoinPoint handed to the inflate agent.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    /**
     * Returns the list the adapter holds, so changes made through it are not followed by any
     * notify call from here.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * May be null; getItemCount then reports 0, and addItem and clearItems do nothing.
     */
    protected List<T> items;

    /**
     * Created on first use by getInflater from context and reused afterwards.
     */
    protected LayoutInflater inflater;

    protected Context context;

    /**
     * The long-click lambda from bindLongClickListener calls this without a null check, so set it
     * before binding long clicks.
     */
    protected OnItemLongClickListener onItemLongClickListener;

    /**
     * Optional; onClick calls it only when set, after dispatchItemClick.
     */
    protected OnItemClickListener onItemClickListener;

    /**
     * Holder class and layout id for the single row kind; onCreateViewHolder uses them whatever
     * viewType it receives.
     */
    protected Class<? extends V> itemViewClass;

    protected int layoutRes;

    /**
     * initialize runs inside this constructor, before any subclass field initializers are
     * assigned, so it must not rely on such fields.
     */
    public BaseHolderAdapter(Context context, List<T> items) {
        super();
        this.items = items;
        this.context = context;
        initialize();
    }

    protected LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    /**
     * The type argument is ignored here, and a second call replaces the earlier layout and class.
     */
    public void setViewType(int type, int layoutRes, Class<? extends V> classType) {
        itemViewClass = classType;
        this.layoutRes = layoutRes;
    }

    /**
     * Adopts the given list itself rather than copying it, then redraws every row.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * An index past the end is clamped: index 7 on a 5-item list inserts at 5 and notifies
     * position 5.
     */
    public void addItem(int index, T item) {
        if (items == null) {
            return;
        }

        if (index > items.size()) {
            index = items.size();
        }
        items.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * With 3 existing items and 2 added, this notifies the range starting at 3 with count 2; a
     * null list instead adopts the argument through setItems.
     */
    public void addItems(List<T> items) {
        if (this.items == null) {
            setItems(items);
        } else {
            int lastIndex = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(lastIndex, this.items.size() - lastIndex);
        }
    }

    /**
     * Empties the list in place, so a list passed to setItems is cleared as well.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Reports the click to PluginAgent first, then reads the tags written by bindClickListener.
     * Any exception, such as a clicked view that was never tagged so the position tag is null when
     * unboxed, is printed and swallowed.
     */
    @Override
    public final void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        PluginAgent.getInstance().onClick(joinPoint);
        try {
            // The position is the one stored at the last bind, not looked up again.
            final int position = (int) v.getTag(R.id.adapter_view_holder_position);
            final T value = (T) v.getTag(R.id.adapter_view_holder_data);
            final V holder = (V) v.getTag(R.id.adapter_view_holder);

            // Subclass handling always runs before the external listener.
            dispatchItemClick(v, holder, position, value);

            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder, value, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the inflate arguments in the order ViewInflateClosure.run unpacks them: adapter,
     * inflater, layout id, parent, attach flag, join point. The attach flag is false so
     * RecyclerView adds the row view itself.
     */
    @NonNull
    @Override
    public V onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            LayoutInflater layoutInflater = getInflater();
            int layoutRes = this.layoutRes;
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, layoutInflater, new Object[]{Conversions.intObject(layoutRes), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            Object[] state = {this, layoutInflater, Conversions.intObject(layoutRes), parent, Conversions.booleanObject(false), joinPoint};
            // inflate 经由切面代理执行
            View view = (View) agent.aroundInflate(new ViewInflateClosure(state).linkClosureAndJoinPoint(4112));
            // Holder creation yields null when reflection failed; that is turned into an exception
            // rather than handed to RecyclerView.
            V holder = createViewHolder(view, itemViewClass);
            if (holder == null) {
                throw new IllegalStateException("Cannot create view holder of " + itemViewClass
                        + "; it needs a public constructor taking a single View");
            }
            return holder;
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, including the IllegalStateException
            // above.
            throw rethrow(throwable);
        }
    }

    /**
     * getConstructor sees only public constructors, so the class needs a public constructor taking
     * one View. Every reflection failure is printed and null returned; an exception thrown inside
     * that constructor arrives wrapped as InvocationTargetException.
     */
    protected V createViewHolder(View view, Class<? extends V> classType) {
        V holder = null;
        try {
            Constructor constructor = classType.getConstructor(View.class);
            holder = (V) constructor.newInstance(view);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return holder;
    }

    protected abstract void bindItem(V holder, T item, int position);

    /**
     * A null or empty list gives bindItem a null item; otherwise the item at position is read.
     */
    @Override
    public void onBindViewHolder(@NonNull V holder, int position) {
        T item = items == null || items.size() <= 0 ? null : items.get(position);
        bindItem(holder, item, position);
    }

    protected abstract void initialize();

    /**
     * This adapter is the shared click listener for every bound view; tags are rewritten on each
     * bind, so a recycled view reports its current row.
     */
    protected void bindClickListener(View view, V holder, int position, T item) {

        if (view == null) {
            return;
        }

        view.setOnClickListener(this);
        view.setTag(R.id.adapter_view_holder_position, position);
        view.setTag(R.id.adapter_view_holder_data, item);
        view.setTag(R.id.adapter_view_holder, holder);
    }

    /**
     * The lambda captures the item at bind time. It returns false, so the long click is not
     * reported as consumed.
     */
    protected void bindLongClickListener(View view, V holder, int position, T item) {
        if (view == null) {
            return;
        }

        view.setTag(R.id.adapter_view_holder_position, position);
        view.setTag(R.id.adapter_view_holder_data, item);
        view.setTag(R.id.adapter_view_holder, holder);
        view.setOnLongClickListener(v -> {
            onItemLongClickListener.onItemLongClick(v, item);
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Called from onClick with the tagged values, before OnItemClickListener.
     */
    protected abstract void dispatchItemClick(View view, V holder, int position, T item);

    /**
     * The inflate the closure runs; only the inflater arguments are used, and the adapter and join
     * point are there to fit the closure's call.
     */
    static final View inflateView(BaseHolderAdapter adapter, LayoutInflater inflater, int layoutRes, ViewGroup parent, boolean attachToRoot, JoinPoint jp) {
        return inflater.inflate(layoutRes, parent, attachToRoot);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Builds the static parts from method signatures; it runs once, from the static initializer.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("HolderRecyclerAdapter.java", BaseHolderAdapter.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("11", "onClick", "com.ximalaya.kidknowledge.pages.chat.adapter.HolderRecyclerAdapter", "android.view.View", "view", "", "void"), 95);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 112);
    }

    // 不经包装地重新抛出织入调用中的受检异常
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        // Declared to return RuntimeException so callers can write throw rethrow(...) and the
        // compiler treats the branch as ending; the method never returns.
        throw (E) throwable;
    }

    static {
        // Runs at class load, so both static parts are set before any instance exists.
        initJoinPoints();
    }

    /**
     * Receives the clicked view, holder, item and position exactly as onClick read them from the
     * tags.
     */
    public interface OnItemClickListener<T, V> {
        void onItemClick(View view, V v, T t, int i);
    }

    /**
     * Receives the long-clicked view and the item captured when it was bound.
     */
    public interface OnItemLongClickListener<T, V> {
        void onItemLongClick(View view, T t);
    }
}
