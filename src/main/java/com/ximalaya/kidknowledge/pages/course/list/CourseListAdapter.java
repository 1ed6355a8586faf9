/*
 * Binds RankItemBean entries into item_course_list rows for CourseListFragment. Each row gets the
 * item, the fragment's CourseListViewModel as its presenter, and its adapter position. Before
 * binding, items of type 3 that carry a course have their display fields copied from that course,
 * so the layout can read the same fields for every item type.
 */
package com.ximalaya.kidknowledge.pages.course.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemCourseListBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;

public class CourseListAdapter extends BaseItemViewBinder {
	CourseListViewModel viewModel;
	
	public CourseListAdapter(CourseListViewModel viewModel) {
		this.viewModel = viewModel;
	}
	
	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return this.createViewHolder(inflater, parent);
	}
	
	@NonNull
	protected CourseListViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return new CourseListViewHolder(DataBindingUtil.inflate(inflater, R.layout.item_course_list, parent, false));
	}
	
	@Override
	protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
		// The casts assume only RankItemBean items and holders made by createViewHolder reach this
		// binder.
		this.bindRankItem((CourseListViewHolder) holder, (RankItemBean) item);
	}
	
	protected void bindRankItem(@NonNull CourseListViewHolder holder, @NonNull RankItemBean item) {
		super.onBindViewHolder(holder, item);
		// Position is taken from the holder at bind time, after the base binding has run.
		holder.bind(item, this.viewModel, this.getPosition(holder));
	}
	
	public static class CourseListViewHolder extends BindingViewHolder<ItemCourseListBinding> {
		public CourseListViewHolder(ItemCourseListBinding binding) {
			super(binding);
		}
		
		public void bind(RankItemBean item, CourseListViewModel viewModel, int position) {
			// For type 3 with a non-null course, the inner item's subtitle is replaced by the
			// course title, and lecturer, lecturer intro, both covers and biz type are taken from
			// the course. The change is written into the bean itself, so it persists after the row
			// is recycled, and rebinding copies the same values again. Other types, or a null
			// course, keep their own fields.
			if (item.getType() == 3 && item.getItem().getCourse() != null) {
				item.getItem().setSubTitle(item.getItem().getCourse().getTitle());
				item.getItem().setLecturer(item.getItem().getCourse().getLecturer());
				item.getItem().setLecturerIntro(item.getItem().getCourse().getLecturerIntro());
				item.getItem().setCover(item.getItem().getCourse().getCover());
				item.getItem().setRectCover(item.getItem().getCourse().getRectCover());
				item.getItem().setBizType(item.getItem().getCourse().getBizType());
			}
			this.binding.setItem(item);
			this.binding.setPresenter(viewModel);
			this.binding.setPosition(position);
			// Applies the bindings now, so a recycled row never draws the previous item.
			this.binding.executePendingBindings();
		}
	}
}
