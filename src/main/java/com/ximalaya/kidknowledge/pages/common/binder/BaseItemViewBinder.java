/*
 * Abstract MultiType binder that attaches optional click and long-click listeners to each bound
 * row's itemView and reports the row's position at the moment of the click. It is marked
 * CallSuper, so a subclass that overrides onBindViewHolder must call super or its rows get no
 * handlers.
 */
package com.ximalaya.kidknowledge.pages.common.binder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.ItemViewBinder;

public abstract class BaseItemViewBinder<T, VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {

  private OnItemClickListener mListener;

  private OnItemLongClickListener mLongClickListener;

  public void setOnItemClickListener(OnItemClickListener listener) {
    mListener = listener;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
    mLongClickListener = longClickListener;
  }

  @Override
  @CallSuper
  protected void onBindViewHolder(@NonNull final VH holder, @NonNull T item) {
    // A handler is attached only if a listener was set before this row was bound, so set the
    // listeners before items are shown.
    if (mListener != null) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The field is read again at click time, so setting the listener to null later turns
          // taps on already-bound rows into no-ops.
          if (mListener != null) {
            // The position is read when tapped, not captured at bind, so it follows moves;
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed.
            mListener.onItemClick(v, holder.getAdapterPosition());
          }
        }
      });
    }
    if (mLongClickListener != null) {
      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (mLongClickListener != null) {
            return mLongClickListener.onItemLongClick(v, getPosition(holder));
          }
          // Returning false leaves the long press unconsumed.
          return false;
        }
      });
    }
  }
}
