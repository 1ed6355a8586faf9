/*
 * Maps app layout resource ids to their data binding classes and back. A resource id is first
 * turned into a dense internal id through INTERNAL_LAYOUT_ID_LOOKUP; getDataBinder switches on
 * that id, checks that the root view's tag is the exact string for the layout, and constructs the
 * binding. getLayoutId runs the other way, from tag string to resource id through LayoutIdLookup,
 * and convertBrIdToString names binding variable ids through BindingNameLookup. The tag literals
 * in the switch and the keys in LayoutIdLookup must stay identical for both directions to agree.
 */
package com.ximalaya.kidknowledge;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.databinding.ActivityCommonCourseListBindingImpl;
import com.ximalaya.kidknowledge.databinding.ActivityCommonTopicListBindingImpl;
import com.ximalaya.kidknowledge.databinding.ActivityCourseCategoryBindingImpl;
import com.ximalaya.kidknowledge.databinding.ActivitySingleVideoPlayBindingImpl;
import com.ximalaya.kidknowledge.databinding.ActivityStudyHistoryBindingImpl;
import com.ximalaya.kidknowledge.databinding.ActivityStudyTaskBindingImpl;
import com.ximalaya.kidknowledge.databinding.AppBarTabLayoutBindingImpl;
import com.ximalaya.kidknowledge.databinding.CategoryCourseItemBindingImpl;
import com.ximalaya.kidknowledge.databinding.CategoryFilterItemBindingImpl;
import com.ximalaya.kidknowledge.databinding.DialogAiDocTipBindingImpl;
import com.ximalaya.kidknowledge.databinding.DialogCommonBindingImpl;
import com.ximalaya.kidknowledge.databinding.DialogSoundFilterBindingImpl;
import com.ximalaya.kidknowledge.databinding.DebugJumpSmallAppBindingImpl;
import com.ximalaya.kidknowledge.databinding.DebugWebBindingImpl;
import com.ximalaya.kidknowledge.databinding.NewDebugBindingImpl;
import com.ximalaya.kidknowledge.databinding.FragmentAiDocBindingImpl;
import com.ximalaya.kidknowledge.databinding.FragmentCourseListBindingImpl;
import com.ximalaya.kidknowledge.databinding.FragmentNetworkErrorBindingImpl;
import com.ximalaya.kidknowledge.databinding.FragmentNoneClassContentBindingImpl;
import com.ximalaya.kidknowledge.databinding.FragmentRankListBindingImpl;
import com.ximalaya.kidknowledge.databinding.ItemChildCategoryBindingImpl;
import com.ximalaya.kidknowledge.databinding.ItemCourseCategoryBindingImpl;
import com.ximalaya.kidknowledge.databinding.ItemLabelBindingImpl;
import com.ximalaya.kidknowledge.databinding.ItemSoundFilterBindingImpl;
import com.ximalaya.kidknowledge.databinding.ItemStudyTaskBindingImpl;
import com.ximalaya.kidknowledge.databinding.ItemTopicListBindingImpl;
import com.ximalaya.kidknowledge.databinding.PartLoadingBindingImpl;
import com.ximalaya.kidknowledge.databinding.PopupWindowCategoryFilterBindingImpl;
import com.ximalaya.kidknowledge.databinding.PopupWindowCommonBindingImpl;
import com.ximalaya.kidknowledge.databinding.PopupWindowItemBindingImpl;
import com.ximalaya.kidknowledge.databinding.RankCourseItemBindingImpl;
import com.ximalaya.kidknowledge.databinding.RankItemBinding;
import com.ximalaya.kidknowledge.databinding.StudyHistoryItemBindingImpl;
import com.ximalaya.kidknowledge.databinding.TabPagerFragmentBinding;
import com.ximalaya.kidknowledge.databinding.TaskListBindingImpl;
import com.ximalaya.kidknowledge.databinding.TopicListFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances carry no fields; every table is static, so the first use of the class fills
 * INTERNAL_LAYOUT_ID_LOOKUP while each nested holder fills on its own first access.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal ids run densely from 1 to 36, and none may be 0. SparseIntArray.get returns 0 for an
   * absent key, and getDataBinder treats 0 as a layout it does not handle.
   */
  private static final int LAYOUT_ACTIVITY_AUDIO_PLAY = 1;

  private static final int LAYOUT_ACTIVITY_COMMON_COURSE_LIST = 2;

  private static final int LAYOUT_ACTIVITY_COMMON_TOPIC_LIST = 3;

  private static final int LAYOUT_ACTIVITY_CONTENT_RANK = 4;

  private static final int LAYOUT_ACTIVITY_COURSE_CATEGORY = 5;

  private static final int LAYOUT_ACTIVITY_STUDY_HISTORY = 6;

  private static final int LAYOUT_ACTIVITY_STUDY_TASK = 7;

  private static final int LAYOUT_DIALOGAIDOCTIP = 8;

  private static final int LAYOUT_DIALOGCOMMON = 9;

  private static final int LAYOUT_DIALOGSOUNDFILTER = 10;

  private static final int LAYOUT_FRAGMENTAIDOC = 11;

  private static final int LAYOUT_FRAGMENTCOURSELIST = 12;

  private static final int LAYOUT_FRAGMENTLOADING = 13;

  private static final int LAYOUT_FRAGMENTNETWORKERROR = 14;

  private static final int LAYOUT_FRAGMENTNONECLASSCONTENT = 15;

  private static final int LAYOUT_FRAGMENTRANKLIST = 16;

  private static final int LAYOUT_FRAGMENTSTUDYTASKLIST = 17;

  private static final int LAYOUT_FRAGMENTTOPICLIST = 18;

  private static final int LAYOUT_ITEMCATEGORYCOURSE = 19;

  private static final int LAYOUT_ITEMCATEGORYFILTER = 20;

  private static final int LAYOUT_ITEMCHILDCATEGORY = 21;

  private static final int LAYOUT_ITEMCOURSECATEGORY = 22;

  private static final int LAYOUT_ITEMCOURSELIST = 23;

  private static final int LAYOUT_ITEMPOPUPWINDOW = 24;

  private static final int LAYOUT_ITEMRANKLISTCOURSE = 25;

  private static final int LAYOUT_ITEMSOUNDFILTER = 26;

  private static final int LAYOUT_ITEMSTUDYHISTORY = 27;

  private static final int LAYOUT_ITEMSTUDYTASK = 28;

  private static final int LAYOUT_ITEMTOPICLIST = 29;

  private static final int LAYOUT_POPUPWINDOWAIDOCLOCATION = 30;

  private static final int LAYOUT_POPUPWINDOWCATEGORYFILTER = 31;

  /**
   * 36 is both the highest internal id and the number of layouts. A new layout would take 37 and
   * needs an entry in all three tables.
   */
  private static final int LAYOUT_POPUPWINDOWCOMMON = 32;

  private static final int LAYOUT_ACTIVITYNEWDEBUG = 33;

  private static final int LAYOUT_ACTIVITYDEBUGWEB = 34;

  private static final int LAYOUT_ACTIVITYDEBUGJUMPSMALLAPP = 35;

  private static final int LAYOUT_ACTIVITYSINGLEVIDEOPLAY = 36;

  /**
   * Capacity 36 equals the number of entries put below, so filling it needs no growth.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(36);

  static {
    // Keys are R.layout values and values are the internal ids declared above. A layout missing
    // here never reaches the switch, even with a case written for it, because the lookup then
    // yields 0 and getDataBinder returns null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_audio_play, LAYOUT_ACTIVITY_AUDIO_PLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_common_course_list, LAYOUT_ACTIVITY_COMMON_COURSE_LIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_common_topic_list, LAYOUT_ACTIVITY_COMMON_TOPIC_LIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_content_rank, LAYOUT_ACTIVITY_CONTENT_RANK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_course_category, LAYOUT_ACTIVITY_COURSE_CATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_study_history, LAYOUT_ACTIVITY_STUDY_HISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_study_task, LAYOUT_ACTIVITY_STUDY_TASK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_ai_doc_tip, LAYOUT_DIALOGAIDOCTIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_common, LAYOUT_DIALOGCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_sound_filter, LAYOUT_DIALOGSOUNDFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ai_doc, LAYOUT_FRAGMENTAIDOC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_course_list, LAYOUT_FRAGMENTCOURSELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_loading, LAYOUT_FRAGMENTLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_network_error, LAYOUT_FRAGMENTNETWORKERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_none_class_content, LAYOUT_FRAGMENTNONECLASSCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rank_list, LAYOUT_FRAGMENTRANKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_study_task_list, LAYOUT_FRAGMENTSTUDYTASKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_topic_list, LAYOUT_FRAGMENTTOPICLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_category_course, LAYOUT_ITEMCATEGORYCOURSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_category_filter, LAYOUT_ITEMCATEGORYFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_child_category, LAYOUT_ITEMCHILDCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_course_category, LAYOUT_ITEMCOURSECATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_course_list, LAYOUT_ITEMCOURSELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_popup_window, LAYOUT_ITEMPOPUPWINDOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_rank_list_course, LAYOUT_ITEMRANKLISTCOURSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_sound_filter, LAYOUT_ITEMSOUNDFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_study_history, LAYOUT_ITEMSTUDYHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_study_task, LAYOUT_ITEMSTUDYTASK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_topic_list, LAYOUT_ITEMTOPICLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_window_ai_doc_location, LAYOUT_POPUPWINDOWAIDOCLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_window_category_filter, LAYOUT_POPUPWINDOWCATEGORYFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_window_common, LAYOUT_POPUPWINDOWCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_debug, LAYOUT_ACTIVITYNEWDEBUG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_web, LAYOUT_ACTIVITYDEBUGWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_jump_small_app, LAYOUT_ACTIVITYDEBUGJUMPSMALLAPP);
    // Put order does not matter: SparseIntArray keeps its keys sorted and binary searches them, so
    // with 36 keys each get needs at most six comparisons.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_single_video_play, LAYOUT_ACTIVITYSINGLEVIDEOPLAY);
  }

  /**
   * Builds the binding for a single-root layout. For example, R.layout.dialog_common maps to
   * internal id 9, the root tag must equal "layout/dialog_common_0", and the result is a new
   * DialogCommonBindingImpl; an id absent from the table returns null without reading the tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get falls back to 0 for any resource id not put in the static block.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive ids go on; the table stores 1 to 36, so every value passing this test has a
    // matching case below.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is read only for known layouts, and a known layout whose root has no tag fails
      // here with RuntimeException before any case runs.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case follows one pattern: the tag must equal the literal for that layout, a match
      // constructs the binding, and any other non-null tag throws IllegalArgumentException. With
      // all 36 ids covered, no default branch is reached.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITY_AUDIO_PLAY: {
          // activity_audio_play is bound by TabPagerFragmentBinding, whose name does not follow
          // the layout name, so this switch is where the pairing is recorded.
          if("layout/activity_audio_play_0".equals(tag)) {
            return new TabPagerFragmentBinding(bindingComponent, view);
          }
          // The message names the layout and echoes the tag; a root tagged
          // "layout/dialog_common_0" arriving here would report: The tag for activity_audio_play
          // is invalid. Received: layout/dialog_common_0.
          throw new IllegalArgumentException("The tag for activity_audio_play is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_COMMON_COURSE_LIST: {
          // The tag literal is the layout file name with prefix layout/ and suffix _0, the same
          // form every case uses; a tag with any other suffix is rejected.
          if("layout/activity_common_course_list_0".equals(tag)) {
            return new ActivityCommonCourseListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_common_course_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_COMMON_TOPIC_LIST: {
          if("layout/activity_common_topic_list_0".equals(tag)) {
            return new ActivityCommonTopicListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_common_topic_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_CONTENT_RANK: {
          // activity_content_rank pairs with AppBarTabLayoutBindingImpl rather than a class named
          // after the layout.
          if("layout/activity_content_rank_0".equals(tag)) {
            return new AppBarTabLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_content_rank is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_COURSE_CATEGORY: {
          if("layout/activity_course_category_0".equals(tag)) {
            return new ActivityCourseCategoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_course_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_STUDY_HISTORY: {
          if("layout/activity_study_history_0".equals(tag)) {
            return new ActivityStudyHistoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_study_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_STUDY_TASK: {
          if("layout/activity_study_task_0".equals(tag)) {
            return new ActivityStudyTaskBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_study_task is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAIDOCTIP: {
          if("layout/dialog_ai_doc_tip_0".equals(tag)) {
            return new DialogAiDocTipBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_ai_doc_tip is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCOMMON: {
          if("layout/dialog_common_0".equals(tag)) {
            return new DialogCommonBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_common is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSOUNDFILTER: {
          if("layout/dialog_sound_filter_0".equals(tag)) {
            return new DialogSoundFilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sound_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAIDOC: {
          if("layout/fragment_ai_doc_0".equals(tag)) {
            return new FragmentAiDocBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ai_doc is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCOURSELIST: {
          if("layout/fragment_course_list_0".equals(tag)) {
            return new FragmentCourseListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_course_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOADING: {
          // fragment_loading pairs with PartLoadingBindingImpl; the tag checked is still the one
          // for fragment_loading.
          if("layout/fragment_loading_0".equals(tag)) {
            return new PartLoadingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNETWORKERROR: {
          if("layout/fragment_network_error_0".equals(tag)) {
            return new FragmentNetworkErrorBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_network_error is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNONECLASSCONTENT: {
          if("layout/fragment_none_class_content_0".equals(tag)) {
            return new FragmentNoneClassContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_none_class_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRANKLIST: {
          if("layout/fragment_rank_list_0".equals(tag)) {
            return new FragmentRankListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rank_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTUDYTASKLIST: {
          // fragment_study_task_list is bound by TaskListBindingImpl; the check still uses the
          // layout's own tag string.
          if("layout/fragment_study_task_list_0".equals(tag)) {
            return new TaskListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_study_task_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTOPICLIST: {
          if("layout/fragment_topic_list_0".equals(tag)) {
            return new TopicListFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_topic_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCATEGORYCOURSE: {
          if("layout/item_category_course_0".equals(tag)) {
            return new CategoryCourseItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_category_course is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCATEGORYFILTER: {
          if("layout/item_category_filter_0".equals(tag)) {
            return new CategoryFilterItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_category_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHILDCATEGORY: {
          if("layout/item_child_category_0".equals(tag)) {
            return new ItemChildCategoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_child_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOURSECATEGORY: {
          if("layout/item_course_category_0".equals(tag)) {
            return new ItemCourseCategoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_course_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOURSELIST: {
          // item_course_list constructs RankCourseItemBindingImpl; the item_rank_list_course case
          // further down constructs RankItemBinding, so match these two by layout name, not class
          // name.
          if("layout/item_course_list_0".equals(tag)) {
            return new RankCourseItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_course_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPOPUPWINDOW: {
          if("layout/item_popup_window_0".equals(tag)) {
            return new PopupWindowItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_popup_window is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRANKLISTCOURSE: {
          // RankItemBinding has no Impl suffix; TabPagerFragmentBinding in the first case is the
          // only other such class in this switch.
          if("layout/item_rank_list_course_0".equals(tag)) {
            return new RankItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_rank_list_course is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSOUNDFILTER: {
          if("layout/item_sound_filter_0".equals(tag)) {
            return new ItemSoundFilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_sound_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSTUDYHISTORY: {
          if("layout/item_study_history_0".equals(tag)) {
            return new StudyHistoryItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_study_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSTUDYTASK: {
          if("layout/item_study_task_0".equals(tag)) {
            return new ItemStudyTaskBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_study_task is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTOPICLIST: {
          if("layout/item_topic_list_0".equals(tag)) {
            return new ItemTopicListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_topic_list is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPWINDOWAIDOCLOCATION: {
          // popup_window_ai_doc_location constructs ItemLabelBindingImpl; its tag literal must
          // match the key put for it in LayoutIdLookup.
          if("layout/popup_window_ai_doc_location_0".equals(tag)) {
            return new ItemLabelBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for popup_window_ai_doc_location is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPWINDOWCATEGORYFILTER: {
          if("layout/popup_window_category_filter_0".equals(tag)) {
            return new PopupWindowCategoryFilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for popup_window_category_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPWINDOWCOMMON: {
          if("layout/popup_window_common_0".equals(tag)) {
            return new PopupWindowCommonBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for popup_window_common is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWDEBUG: {
          if("layout/activity_new_debug_0".equals(tag)) {
            return new NewDebugBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_debug is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGWEB: {
          if("layout/activity_debug_web_0".equals(tag)) {
            return new DebugWebBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGJUMPSMALLAPP: {
          if("layout/activity_debug_jump_small_app_0".equals(tag)) {
            return new DebugJumpSmallAppBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_jump_small_app is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSINGLEVIDEOPLAY: {
          // Like every case, the binding is constructed with the caller's bindingComponent and the
          // tagged root view; this mapper keeps no reference to the result.
          if("layout/activity_single_video_play_0".equals(tag)) {
            return new ActivitySingleVideoPlayBindingImpl(bindingComponent, view);
          }
          // A tag that is not a String, such as an Integer, can never equal the literal and always
          // ends here; concatenation shows it through its toString.
          throw new IllegalArgumentException("The tag for activity_single_video_play is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, meaning the resource id is not one of this mapper's
    // layouts; null tells the caller this mapper has no binding for it.
    return null;
  }

  /**
   * Multi-root variant. It returns null for a null or empty array and, for a known layout,
   * verifies only that the first view carries a tag, throwing RuntimeException if not; every path
   * ends in null because no layout has a case here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // This early return guarantees views[0] exists for the tag read below.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other roots in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Reached for unknown layouts and, once a tag is present, for known ones as well.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get yields null for a missing key; the ternary turns that into 0 instead of letting
    // auto-unboxing throw NullPointerException.
    Integer tmpVal = LayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int layoutId) {
    return BindingNameLookup.ID_TO_NAME.get(layoutId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: ID_TO_NAME is filled on the first convertBrIdToString call, not when the outer
   * class loads.
   */
  private static class BindingNameLookup {
    /**
     * Capacity 11 leaves one spare slot over the ten ids 0 to 9 put below.
     */
    static final SparseArray<String> ID_TO_NAME = new SparseArray<>(11);
    static {
      // Keys run densely from 0 to 9 with no gaps, so convertBrIdToString(5) returns "vm" and
      // convertBrIdToString(9) returns "selected".
      ID_TO_NAME.put(0, "_all");
      ID_TO_NAME.put(1, "cover");
      ID_TO_NAME.put(2, "taskBean");
      ID_TO_NAME.put(3, "item");
      ID_TO_NAME.put(4, "itemBean");
      ID_TO_NAME.put(5, "vm");
      ID_TO_NAME.put(6, "rank");
      ID_TO_NAME.put(7, "position");
      ID_TO_NAME.put(8, "pageBean");
      ID_TO_NAME.put(9, "selected");
    }
  }

  /**
   * With initial capacity 32 and the default load factor of 0.75, the HashMap resizes after 24
   * entries, so filling all 36 rehashes once to 64 buckets. As a nested holder, it is filled on
   * the first getLayoutId call with a non-null tag.
   */
  private static class LayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(32);
    static {
      // Each key equals the literal its switch case compares with the root tag, so getLayoutId and
      // getDataBinder agree: "layout/item_study_task_0" gives R.layout.item_study_task, whose
      // internal id 28 selects ItemStudyTaskBindingImpl.
      sKeys.put("layout/activity_audio_play_0", R.layout.activity_audio_play);
      sKeys.put("layout/activity_common_course_list_0", R.layout.activity_common_course_list);
      sKeys.put("layout/activity_common_topic_list_0", R.layout.activity_common_topic_list);
      sKeys.put("layout/activity_content_rank_0", R.layout.activity_content_rank);
      sKeys.put("layout/activity_course_category_0", R.layout.activity_course_category);
      sKeys.put("layout/activity_study_history_0", R.layout.activity_study_history);
      sKeys.put("layout/activity_study_task_0", R.layout.activity_study_task);
      sKeys.put("layout/dialog_ai_doc_tip_0", R.layout.dialog_ai_doc_tip);
      sKeys.put("layout/dialog_common_0", R.layout.dialog_common);
      sKeys.put("layout/dialog_sound_filter_0", R.layout.dialog_sound_filter);
      sKeys.put("layout/fragment_ai_doc_0", R.layout.fragment_ai_doc);
      sKeys.put("layout/fragment_course_list_0", R.layout.fragment_course_list);
      sKeys.put("layout/fragment_loading_0", R.layout.fragment_loading);
      sKeys.put("layout/fragment_network_error_0", R.layout.fragment_network_error);
      sKeys.put("layout/fragment_none_class_content_0", R.layout.fragment_none_class_content);
      sKeys.put("layout/fragment_rank_list_0", R.layout.fragment_rank_list);
      sKeys.put("layout/fragment_study_task_list_0", R.layout.fragment_study_task_list);
      sKeys.put("layout/fragment_topic_list_0", R.layout.fragment_topic_list);
      sKeys.put("layout/item_category_course_0", R.layout.item_category_course);
      sKeys.put("layout/item_category_filter_0", R.layout.item_category_filter);
      sKeys.put("layout/item_child_category_0", R.layout.item_child_category);
      sKeys.put("layout/item_course_category_0", R.layout.item_course_category);
      sKeys.put("layout/item_course_list_0", R.layout.item_course_list);
      sKeys.put("layout/item_popup_window_0", R.layout.item_popup_window);
      sKeys.put("layout/item_rank_list_course_0", R.layout.item_rank_list_course);
      sKeys.put("layout/item_sound_filter_0", R.layout.item_sound_filter);
      sKeys.put("layout/item_study_history_0", R.layout.item_study_history);
      sKeys.put("layout/item_study_task_0", R.layout.item_study_task);
      sKeys.put("layout/item_topic_list_0", R.layout.item_topic_list);
      sKeys.put("layout/popup_window_ai_doc_location_0", R.layout.popup_window_ai_doc_location);
      sKeys.put("layout/popup_window_category_filter_0", R.layout.popup_window_category_filter);
      sKeys.put("layout/popup_window_common_0", R.layout.popup_window_common);
      sKeys.put("layout/activity_new_debug_0", R.layout.activity_new_debug);
      sKeys.put("layout/activity_debug_web_0", R.layout.activity_debug_web);
      sKeys.put("layout/activity_debug_jump_small_app_0", R.layout.activity_debug_jump_small_app);
      // 36 puts in all, one per internal id, matching INTERNAL_LAYOUT_ID_LOOKUP key for key; a tag
      // missing here would make getLayoutId return 0 even though getDataBinder still handles the
      // layout.
      sKeys.put("layout/activity_single_video_play_0", R.layout.activity_single_video_play);
    }
  }
}
