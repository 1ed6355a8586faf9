/*
 * Extends the reflective holder adapter to several row kinds. Each setViewType call stores a
 * layout and holder class under the next dense index and maps the caller's type value to that
 * index. getItemViewType asks resolveViewType for a type and returns its index, which
 * onCreateViewHolder uses to inflate the matching layout through MultiTypeInflateClosure. Binding
 * and click dispatch call resolveViewType again and pass the caller's type, not the index, so it
 * must answer the same way for a position each time.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 使用前，务必要调用setViewType方法，设置具体的view type以及holder和layout
 */
public abstract class MultiTypeRecyclerAdapter<T, V extends RecyclerView.ViewHolder> extends BaseHolderAdapter<T, V> {

    /**
     * Set once at class load; used to build the JoinPoint for each inflate.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    public MultiTypeRecyclerAdapter(Context context, List<T> items) {
        super(context, items);
    }

    /**
     * One registration; typeIndex equals its key in viewTypeInfos.
     */
    private static class ViewTypeInfo<V> {
        public int viewType;
        public int typeIndex;
        public Class<? extends V> holderClass;
        public int layoutRes;
    }

    /**
     * Receives the caller's type value, not the internal index.
     */
    public interface OnMultiItemClickListener<T, V extends RecyclerView.ViewHolder> {
        void onItemClick(View view, V v, T value, int position, int viewType);
    }

    protected OnMultiItemClickListener onMultiItemClickListener;

    /**
     * Keyed by dense index 0, 1, 2 and so on; that index is the view type RecyclerView sees.
     */
    protected androidx.collection.ArrayMap<Integer, ViewTypeInfo<V>> viewTypeInfos;

    /**
     * Maps each type value given to setViewType to its index.
     */
    protected androidx.collection.ArrayMap<Integer, Integer> layoutTypeMap;

    /**
     * Registering type 10 and then type 3 maps 10 to 0 and 3 to 1. Registering 10 again adds index
     * 2 and remaps 10 to it, leaving index 0 in place but no longer reached.
     */
    @Override
    public void setViewType(int type, int layoutRes, Class<? extends V> classType) {

        if (viewTypeInfos == null) {
            viewTypeInfos = new androidx.collection.ArrayMap<>();
        }

        if (layoutTypeMap == null) {
            layoutTypeMap = new androidx.collection.ArrayMap<>();
        }

        int typeIndex = viewTypeInfos.size();

        ViewTypeInfo<V> typeInfo = new ViewTypeInfo<>();
        typeInfo.viewType = type;
        typeInfo.typeIndex = typeIndex;
        typeInfo.holderClass = classType;
        typeInfo.layoutRes = layoutRes;

        viewTypeInfos.put(typeIndex, typeInfo);
        layoutTypeMap.put(type, typeIndex);
    }

    /**
     * viewType here is the index from getItemViewType. Arguments are packed in the order
     * MultiTypeInflateClosure.run reads them.
     */
    @NonNull
    @Override
    public V onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            ViewTypeInfo<V> typeInfo = viewTypeInfos.get(viewType);
            LayoutInflater layoutInflater = getInflater();
            int layoutRes = typeInfo.layoutRes;
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, layoutInflater, new Object[]{Conversions.intObject(layoutRes), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            Object[] state = {this, layoutInflater, Conversions.intObject(layoutRes), parent, Conversions.booleanObject(false), joinPoint};
            View view = (View) agent.aroundInflate(new MultiTypeInflateClosure(state).linkClosureAndJoinPoint(4112));
            return createViewHolder(view, typeInfo.holderClass);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * An item resolving to type 3, registered second, returns index 1. The type must have been
     * registered; a missing one gives a null lookup whose unboxing throws.
     */
    @Override
    public int getItemViewType(int position) {
        T item = items == null ? null : items.get(position);
        int type = resolveViewType(position, item);
        return layoutTypeMap.get(type);
    }

    protected abstract int resolveViewType(int position, T item);

    /**
     * Final so the type is always resolved here; subclasses bind in bindTypedItem.
     */
    @Override
    protected final void bindItem(V holder, T item, int position) {
        int viewType = resolveViewType(position, item);
        bindTypedItem(holder, item, position, viewType);
    }

    protected abstract void bindTypedItem(V holder, T item, int position, int viewType);

    /**
     * Final; runs the subclass's typed handling, then the optional multi-type listener, and both
     * run before BaseHolderAdapter's OnItemClickListener.
     */
    @Override
    protected final void dispatchItemClick(View view, V holder, int position, T item) {
        int viewType = resolveViewType(position, item);
        dispatchTypedItemClick(view, holder, position, item, viewType);
        if (onMultiItemClickListener != null) {
            onMultiItemClickListener.onItemClick(view, holder, item, position, viewType);
        }
    }

    protected abstract void dispatchTypedItemClick(View view, V holder, int position, T item, int viewType);

    public void setOnMultiItemClickListener(OnMultiItemClickListener onMultiItemClickListener) {
        this.onMultiItemClickListener = onMultiItemClickListener;
    }

    /**
     * Builds the inflate static part once, from the static initializer.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MultiTypeRecyclerAdapter.java", MultiTypeRecyclerAdapter.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 57);
    }

    /**
     * The inflate the closure runs; only the inflater arguments are used.
     */
    static final View inflateView(MultiTypeRecyclerAdapter adapter, LayoutInflater inflater, int layoutRes, ViewGroup parent, boolean attachToRoot, JoinPoint jp) {
        return inflater.inflate(layoutRes, parent, attachToRoot);
    }

    // 不经包装地重新抛出织入调用中的受检异常
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        // The RuntimeException return type lets callers write throw rethrow(...); it never
        // returns.
        throw (E) throwable;
    }

    static {
        // Runs at class load, before any inflate builds a JoinPoint.
        initJoinPoints();
    }
}
