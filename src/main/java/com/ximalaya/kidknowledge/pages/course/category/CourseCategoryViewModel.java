/*
 * Drives a course-browsing screen with a row of top-level categories, an optional row of
 * sub-categories and a paged course list, all exposed as observable fields and LiveData states for
 * the bound view. Setup runs parseArguments, then loadCategories. On success that picks a
 * top-level category and calls loadSubCategories, which ends in loadCourses(true) whenever its
 * request succeeds. courseType chooses the category endpoint in requestCategories and the course
 * endpoint in requestCourses, while categoryId and selectedCategoryId decide whose courses are
 * fetched. Taps on categories, sub-categories and the filter popup reset the list through
 * loadCourses(true), and loadCourses(false) appends the next page.
 */
package com.ximalaya.kidknowledge.pages.course.category;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.base.BaseToolbarActivity;
import com.ximalaya.kidknowledge.app.base.ResultCallback;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;
import com.ximalaya.kidknowledge.pages.course.category.bean.CourseListBean;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.utils.CollectionUtils;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.widgets.CommonPopupWindow;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoryViewModel extends AndroidViewModel {

    /** 分类数据状态 */
    MutableLiveData<Integer> categoryState = new MutableLiveData<>();

    /** 课程数据状态 */
    MutableLiveData<Integer> courseState = new MutableLiveData<>();

    /** 判断是否有更多数据 */
    MutableLiveData<Boolean> noMoreData = new MutableLiveData<>();

    /** 子分类数据状态 */
    MutableLiveData<Integer> subCategoryState = new MutableLiveData<>();

    /** 加载动画状态 */
    MutableLiveData<ResultCallback<BaseToolbarActivity>> loadingDialog = new MutableLiveData<>();

    /** 课程分类列表 */
    ObservableArrayList<CategoryBean> categories = new ObservableArrayList<>();

    /** 课程列表 */
    ObservableArrayList<RankItemBean> courses = new ObservableArrayList<>();

    /** 子分类列表 */
    ObservableArrayList<CategoryBean> subCategories = new ObservableArrayList<>();

    /**
     * Raw selection string read by parseArguments, holding one id or two comma-separated ids; set
     * it and courseType before calling parseArguments.
     */
    public String arguments;
    /**
     * Id whose courses are requested. It starts equal to categoryId and moves to a sub-category id
     * when one is chosen; requestCourses falls back to categoryId when it is empty.
     */
    public String selectedCategoryId;

    /** 课程数量文本 */
    public ObservableField<String> countText = new ObservableField<>();

    /** 筛选文本 */
    public ObservableField<String> filterText = new ObservableField<>("全部");

    /**
     * Set by parseArguments to true only when courseType is 5.
     */
    public ObservableBoolean emptyVisible = new ObservableBoolean();

    /**
     * Ids parsed from arguments; in the shown code they steer the initial top-level and
     * sub-category selection only when courseType is 11.
     */
    private String firstCategoryId;
    private String secondCategoryId;
    /**
     * Id of the selected top-level category, sent as the parent id when sub-categories are
     * requested and used as the course source until a sub-category is picked.
     */
    private String categoryId;
    /**
     * Sort/filter value sent only with the courseType 5 course request; it holds one of
     * filterOptions and is reset to empty whenever top-level categories load.
     */
    private String filterValue;
    /**
     * Indexed by the position picked in the filter popup, so its order must match the three labels
     * built in showFilterPopup.
     */
    private String[] filterOptions = {"", "2", "3"};
    /**
     * Index into categories of the highlighted top-level category, which selectCategory uses to
     * clear the old highlight.
     */
    private int selectedCategoryIndex = 0;
    /**
     * Start offset of the latest course request: 0 on refresh, otherwise the number of courses
     * already held.
     */
    private int courseOffset = 0;

    /** 课程类型 */
    public int courseType = 5;

    /**
     * Starts filterValue and categoryId as empty strings, so the first requests send an empty
     * value rather than null and the trim() in handleSubCategories never meets null.
     */
    public CourseCategoryViewModel(@NonNull Application application) {
        super(application);
        filterValue = "";
        categoryId = "";
    }

    public void parseArguments() {
        emptyVisible.set(courseType == 5);
        // Null or empty arguments leave both ids unset, so the first top-level category stays
        // selected.
        if (!TextUtils.isEmpty(arguments)) {
            // Example: "12,34" sets firstCategoryId to "12" and secondCategoryId to "34", and "12"
            // without a comma sets only firstCategoryId. Three or more ids set neither.
            if (arguments.contains(",")) {
                String[] ids = arguments.split(",");
                // String.split drops trailing empty strings, so the input "," yields no elements
                // and nothing is set, while "12," yields one element.
                if (ids.length == 0) return;
                if (ids.length == 1) {
                    firstCategoryId = ids[0];
                } else if (ids.length == 2) {
                    // 可配置两个层级的分类
                    // 影响选中哪个一级分类、选中哪个二级分类的筛选项、请求哪个二级分类的课程
                    firstCategoryId = ids[0];
                    secondCategoryId = ids[1];
                }
            } else {
                firstCategoryId = arguments;
            }
        }
    }

    /**
     * 加载一级分类
     */
    public void loadCategories() {
        // An empty parent id asks for the top-level list. categoryState becomes 0 with data, 1
        // when nothing is left and 2 on error.
        requestCategories(courseType, "", new ResultCallback2<List<CategoryBean>>() {

            @Override
            public void onSuccess(List<CategoryBean> datas) {
                handleCategories(datas);
            }

            @Override
            public void onError(int code, String message) {
                categoryState.setValue(2);
            }

            public void handleCategories(List<CategoryBean> datas) {
                if (datas == null || datas.size() == 0) {
                    categoryState.setValue(1);
                    return;
                }
                // Types 10 and 11 keep entries whose id is "-1". Every other type drops them and
                // treats a list that becomes empty as no data.
                if (courseType != 10 && courseType != 11) {
                    CollectionUtils.removeIf(datas, data -> data.getCategoryId().equals("-1"));
                    if (datas.size() == 0) {
                        categoryState.setValue(1);
                        return;
                    }
                }
                categories.clear();
                selectedCategoryIndex = 0;
                // Only type 11 searches for firstCategoryId. With no match, or for any other type,
                // index 0 stays selected.
                if (courseType == 11) {
                    for (int index = 0; index < datas.size(); ++index) {
                        if (datas.get(index).getCategoryId().equals(firstCategoryId)) {
                            selectedCategoryIndex = index;
                            break;
                        }
                    }
                }
                // The bean is marked before it is added to categories, so the bound view sees the
                // selection on its first draw.
                datas.get(selectedCategoryIndex).setSelected(true);

                // A fresh category list resets the filter value, but filterText keeps its label.
                filterValue = "";
                categories.addAll(datas);
                categoryState.setValue(0);
                // Both ids start at the chosen top-level category; loadSubCategories may later
                // move selectedCategoryId to a preselected sub-category.
                categoryId = categories.get(selectedCategoryIndex).getCategoryId();
                selectedCategoryId = categoryId;

                // Sub-categories are fetched only after categoryId is set, because
                // requestCategories sends it as the parent id.
                loadSubCategories();
            }
        });
    }

    /**
     * 加载子分类
     */
    public void loadSubCategories() {
        requestCategories(courseType, categoryId, new ResultCallback2<List<CategoryBean>>() {

            @Override
            public void onSuccess(List<CategoryBean> datas) {
                handleSubCategories(datas);
            }

            @Override
            public void onError(int code, String message) {
                // A sub-category failure only hides the row and makes no course request on this
                // path.
                subCategoryState.setValue(1);
            }

            public void handleSubCategories(List<CategoryBean> datas) {
                // For type 11, a top-level id of "0" is treated as having no sub-categories.
                if(courseType == 11 && categoryId.trim().equals("0")) datas = null;
                // Zero or one sub-category gets no row. State 1 hides it, and courses load for the
                // top-level id already held in selectedCategoryId.
                if (datas == null || datas.size() <= 1) {
                    loadCourses(true);
                    subCategoryState.setValue(1);
                    return;
                }
                // The first sub-category is highlighted by default, and type 11 may move the
                // highlight. Example: ids [a, b, c] with secondCategoryId "b" leave only b
                // selected and set selectedCategoryId to "b".
                datas.get(0).setSelected(true);
                if (courseType == 11) {
                    CategoryBean category = CollectionUtils.findFirst(datas, data -> secondCategoryId != null && secondCategoryId.equals(data.getCategoryId()));
                    if (category != null) {
                        selectedCategoryId = category.getCategoryId();
                        category.setSelected(true);
                        datas.get(0).setSelected(false);
                    }
                }
                subCategories.clear();
                subCategories.addAll(datas);
                subCategoryState.setValue(0);
                // Both branches request courses, so every successful sub-category response ends in
                // a course load.
                loadCourses(true);
            }
        });
    }

    /**
     * 加载当前子分类的课程
     */
    public void loadCourses(final boolean refresh) {
        // A refresh clears the end-of-list flag, so paging can resume for the new category or
        // filter.
        if (refresh) {
            noMoreData.setValue(false);
        }

        // Paging uses the item count as the offset. With 20 courses held, loadCourses(false)
        // requests from offset 20, and the repository asks for 10 at a time.
        courseOffset = refresh ? 0 : courses.size();
        requestCourses(courseOffset, new ResultCallback2<CourseListBean>() {

            @Override
            public void onSuccess(CourseListBean listBean) {
                handleCourses(listBean);
            }

            @Override
            public void onError(int code, String message) {
                // Success and error both post the hide action, so a loading dialog shown by a tap
                // is dismissed either way.
                loadingDialog.setValue(BaseToolbarActivity::hideLoadingDialog);
                courseState.setValue(2);
            }

            public void handleCourses(CourseListBean listBean) {
                loadingDialog.setValue(BaseToolbarActivity::hideLoadingDialog);
                // A null bean, a null list and an empty list all count as empty. countText still
                // shows the total, or 0 when the bean is null.
                boolean empty = (listBean == null || listBean.getDataList() == null || listBean.getDataList().size() == 0);
                countText.set("共" + (listBean == null ? 0 : listBean.getTotalCount()) + "个内容");
                // An empty refresh reports state 1 and returns before courses is cleared. An empty
                // next page falls through and only marks noMoreData.
                if (empty && refresh) {
                    courseState.setValue(1);
                    return;
                }
                if (refresh) {
                    courses.clear();
                }
                // Fewer items than the page size of 10 mark the last page: a response of 7 courses
                // sets noMoreData to true. A full page of 10 leaves it false, so one more request
                // may come back empty.
                if (listBean == null || listBean.getDataList() == null || listBean.getDataList().size() < 10) {
                    noMoreData.setValue(true);
                }
                if (listBean != null) {
                    courses.addAll(listBean.getDataList());
                }
                courseState.setValue(0);
            }
        });
    }

    /**
     * Types 10 and 11 go to getCategoriesByFlag, with the id as the flag and the boolean true only
     * for 10; every other type goes to getCategoriesById. Both paths forward success and error to
     * callback unchanged.
     */
    private void requestCategories(int courseType, String categoryId, ResultCallback2<List<CategoryBean>> callback) {
        if (courseType == 10 || courseType == 11) {
            CourseRepository.getCategoriesByFlag(categoryId, courseType == 10, new ResultCallback2<List<CategoryBean>>() {
                @Override
                public void onSuccess(List<CategoryBean> datas) {
                    handleCategories(datas);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }

                public void handleCategories(List<CategoryBean> datas) {
                    callback.onSuccess(datas);
                }
            });
        } else {
            CourseRepository.getCategoriesById(courseType, categoryId, new ResultCallback2<List<CategoryBean>>() {
                @Override
                public void onSuccess(List<CategoryBean> datas) {
                    handleCategories(datas);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }

                public void handleCategories(List<CategoryBean> datas) {
                    callback.onSuccess(datas);
                }
            });
        }
    }

    /**
     * Sends selectedCategoryId, or categoryId when that is empty, to the endpoint chosen by
     * courseType. Only type 5 sends filterValue. A type outside 1, 2, 5, 10 and 11 makes no
     * request, so callback is never called.
     */
    private void requestCourses(int offset, ResultCallback2<CourseListBean> callback) {
        if (courseType == 5) {
            CourseRepository.getSortedCourseList(TextUtils.isEmpty(selectedCategoryId) ? categoryId : selectedCategoryId, offset, filterValue, new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean listBean) {
                    handleCourses(listBean);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }

                public void handleCourses(CourseListBean listBean) {
                    callback.onSuccess(listBean);
                }
            });
        } else if (courseType == 1) {
            CourseRepository.getCourseList(TextUtils.isEmpty(selectedCategoryId) ? categoryId : selectedCategoryId, offset, new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean listBean) {
                    handleCourses(listBean);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }

                public void handleCourses(CourseListBean listBean) {
                    callback.onSuccess(listBean);
                }
            });
        } else if (courseType == 2) {
            CourseRepository.getPagedCourseList(TextUtils.isEmpty(selectedCategoryId) ? categoryId : selectedCategoryId, offset, new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean listBean) {
                    handleCourses(listBean);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }

                public void handleCourses(CourseListBean listBean) {
                    callback.onSuccess(listBean);
                }
            });
        } else if (courseType == 10) {
            CourseRepository.getRecentCourseList(TextUtils.isEmpty(selectedCategoryId) ? categoryId : selectedCategoryId, offset, new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean listBean) {
                    handleCourses(listBean);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }

                public void handleCourses(CourseListBean listBean) {
                    callback.onSuccess(listBean);
                }
            });
        } else if (courseType == 11) {
            CourseRepository.getTaggedCourseList(TextUtils.isEmpty(selectedCategoryId) ? categoryId : selectedCategoryId, offset, new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean listBean) {
                    handleCourses(listBean);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }

                public void handleCourses(CourseListBean listBean) {
                    callback.onSuccess(listBean);
                }
            });
        }
    }

    /**
     * A tap on the already highlighted position does nothing. Otherwise the highlight moves, both
     * ids point at the new category, the loading dialog is shown, and sub-categories and courses
     * are reloaded.
     */
    public void selectCategory(CategoryBean category, int position) {
        if (category == null) return;
        if (position == selectedCategoryIndex) return;

        // Unhighlights through selectedCategoryIndex, which must still index the old category in
        // categories.
        categories.get(selectedCategoryIndex).setSelected(false);
        category.setSelected(true);
        selectedCategoryIndex = position;

        categoryId = category.getCategoryId();
        selectedCategoryId = categoryId;

        loadingDialog.setValue(BaseToolbarActivity::showLoadingDialog);

        loadSubCategories();
        loadCourses(true);
    }

    /**
     * Builds three labels in the same order as filterOptions and opens them as a drop-down under
     * anchor, preselecting the label equal to filterText (index 0 for the initial value). The
     * popup is shifted up 10dp, and its top margin adds 8dp.
     */
    public void showFilterPopup(View anchor) {
        Context ctx = anchor.getContext();
        if (ctx == null) return;
        List<String> filters = new ArrayList<>();
        filters.add("全部");
        filters.add("有声书");
        filters.add("讲书");
        CommonPopupWindow popup = CommonPopupWindow.createAtPosition(ctx,
                filters, filters.indexOf(filterText.get()))
                .setItemListener((position, data) -> applyFilter(position, data))
                .setAnchorView(anchor)
                .setMargins(0, DensityUtils.dp2px(ctx, 8.0F), 0, 0);

        int xOff = 0;
        int yOff = - DensityUtils.dp2px(ctx, 10.0F);
        popup.showAsDropDown(anchor, xOff, yOff);
    }

    /**
     * position must fall within 0 to 2, matching the three popup labels. Example: picking the
     * second label sets filterValue to "2" and filterText to that label, then refreshes the list.
     */
    private void applyFilter(int position, String result) {
        filterValue = filterOptions[position];
        filterText.set(result);
        loadingDialog.setValue(BaseToolbarActivity::showLoadingDialog);
        loadCourses(true);
    }

    /**
     * Unhighlights the sub-category whose id equals selectedCategoryId, highlights the tapped one,
     * makes it the course source and refreshes the list behind a loading dialog.
     */
    public void onSubCategoryClick(View v, CategoryBean category) {
        CategoryBean lastCategory = CollectionUtils.findFirst(subCategories, data -> isCurrentCategory(data));
        if (lastCategory != null) {
            lastCategory.setSelected(false);
        }
        category.setSelected(true);
        selectedCategoryId = category.getCategoryId();
        loadingDialog.setValue(BaseToolbarActivity::showLoadingDialog);
        loadCourses(true);
    }

    private boolean isCurrentCategory(CategoryBean category) {
        return selectedCategoryId.equals(category.getCategoryId());
    }

    /**
     * Type 2 items are books: with a network connection they go through openBookDetail, and
     * without one a short toast is shown. Other items open the course_album link with the course
     * id. The view's context is cast to Activity, so it must be one.
     */
    public void onCourseClick(View v, RankItemBean data) {
        if (data == null || data.getItem() == null) {
            return;
        }
        Activity activity=(Activity) v.getContext();
        //书籍
        if (data.getType() == 2) {
            if (!NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
                Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            openBookDetail(activity, data.getItem().getBookId());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
        intent.putExtra("courseId", data.getItem().getCourseId());
        activity.startActivity(intent);
    }

    /**
     * Fetches the book details first. The audio detail screen opens only when the response and its
     * data are non-null and VipTools.checkAuthForBook returns true; errors are ignored.
     */
    private void openBookDetail(Activity activity, long bookId) {
        PermissionHelper.requestBookDetail(bookId, new PermissionHelper.BookDetailCallback() {
            @Override
            public void onCallBack(BookDetailBean returnResponse) {
                if (returnResponse != null && returnResponse.data != null) {
                    if (!VipTools.checkAuthForBook(activity, returnResponse.data)) {
                        return;
                    }
                    //直接跳进有声书详情
                    openAudioDetail(activity, bookId);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Opens the audio_detail link with the book id and two fixed int extras, from and audioType.
     */
    private void openAudioDetail(Activity activity, long bookId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
        intent.putExtra("from", 1003);
        intent.putExtra("audioType", 1001);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    /**
     * Decided by precedence: a null item counts as audio, any type 2 item does not, a missing
     * course info counts as audio, and otherwise bizType 1 means audio.
     */
    public boolean isAudioItem(RankItemBean item) {
        if (item == null) return true;
        if (item.getType() == 2) return false;
        if (item.getItem() == null) return true;
        return item.getItem().getBizType() == 1;
    }

    /**
     * Type 2 items get the lecturer plus a fixed suffix. Other items get "lecturer | intro" when
     * an intro exists and just the lecturer otherwise. A null item or course info gives "".
     */
    public String getLecturerText(RankItemBean item) {
        if (item == null || item.getItem() == null) return "";
        RankItemBean.CourseInfo info = item.getItem();
        if (item.getType() == 2) {
            return info.getLecturer() + "  领读";
        }
        if (!TextUtils.isEmpty(info.getLecturerIntro())) {
            return info.getLecturer() + " | " + info.getLecturerIntro();
        }
        return info.getLecturer();
    }

    /**
     * Equal counts give the total form, for example 12 of 12 gives "共12集". Otherwise the update
     * count is shown, so 5 of 12 gives "更新至5集".
     */
    public String getUpdateText(RankItemBean.CourseInfo item) {
        if (item == null) return "";
        if (item.getUpdateCount() == item.getTotalCount()) {
            return "共" + item.getTotalCount() + "集";
        }
        return "更新至" + item.getUpdateCount() + "集";
    }

    /**
     * Type 2 and bizType 1 items use getCover, and all other items use getRectCover. A null item
     * or course info gives "".
     */
    public String getCoverUrl(RankItemBean item) {
        if (item != null && item.getItem() != null
                && (item.getType() == 2 || item.getItem().getBizType() == 1)) {
            return item.getItem().getCover();
        }
        return item != null && item.getItem()!=null ? item.getItem().getRectCover() : "";
    }

}
