/*
 * Fills the router's path table with the app's pages. Each path string maps to a RouteEntry
 * holding a flag, an Activity class and a Fragment class, and either class may be null.
 * Router$$Handler finds this class by name when it is built and calls route with its own map.
 * After that, lookups by exact path string return these entries. Some entries name only a
 * fragment, some only an activity, and some pair a host activity with a fragment.
 */
package com.ximalaya.ting.android.kidknowledge.router;

import com.ximalaya.kidknowledge.pages.actionplan.AddActionPracticeActivity;
import com.ximalaya.kidknowledge.pages.actionplan.options.PlanOptionsActivity;
import com.ximalaya.kidknowledge.pages.actionplan.options.SelectOptionsActivity;
import com.ximalaya.kidknowledge.pages.actionplan.plan.MinePracticeActivity;
import com.ximalaya.kidknowledge.pages.actionplan.plan.PlanDoingActivity;
import com.ximalaya.kidknowledge.pages.actionplan.practice.PracticeFeedActivity;
import com.ximalaya.kidknowledge.pages.actionplan.stage.UserStageActivity;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayFragment;
import com.ximalaya.kidknowledge.pages.batchdownload.BatchDownloadActivity;
import com.ximalaya.kidknowledge.pages.collections.MineCollectionsActivity;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.kidknowledge.pages.common.MineFavorActivity;
import com.ximalaya.kidknowledge.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.kidknowledge.pages.debug.DebugActivity;
import com.ximalaya.kidknowledge.pages.deletebatch.DeleteBatchActivity;
import com.ximalaya.kidknowledge.pages.discover.DiscoverFragment;
import com.ximalaya.kidknowledge.pages.discover.book.activty.BookListActivity;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListFragment;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook.CategoryBookFragment;
import com.ximalaya.kidknowledge.pages.discover.bookList.StudyListActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.activity.ClassesActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.fragment.ClassCourseFragment;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.activity.GoodCourseActivity;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.CategoryCourseFragment;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.GoodCourseFragment;
import com.ximalaya.kidknowledge.pages.discover.inner.InnerCourseFragment;
import com.ximalaya.kidknowledge.pages.discover.inner.activity.InnerCourseActivity;
import com.ximalaya.kidknowledge.pages.discover.inner.activity.InnerCourseCategoryFragment;
import com.ximalaya.kidknowledge.pages.discover.recommmand.RecommendFragment;
import com.ximalaya.kidknowledge.pages.downloaddetail.DownloadDetailActivity;
import com.ximalaya.kidknowledge.pages.downloading.DownloadingActivity;
import com.ximalaya.kidknowledge.pages.enterprise.ChangeEnterpriseActivity;
import com.ximalaya.kidknowledge.pages.exercise.ExerciseActivity;
import com.ximalaya.kidknowledge.pages.login.LoginActivity;
import com.ximalaya.kidknowledge.pages.login.VerifyCodeActivity;
import com.ximalaya.kidknowledge.pages.main.MainActivity;
import com.ximalaya.kidknowledge.pages.mine.MineFragment;
import com.ximalaya.kidknowledge.pages.mine.StudyRankActivity;
import com.ximalaya.kidknowledge.pages.mine.contact.ContactActivity;
import com.ximalaya.kidknowledge.pages.mine.myinfo.MyInfoActivity;
import com.ximalaya.kidknowledge.pages.mine.myinfo.name.ModifyNameActivity;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.ModifyTeleNumberActivity;
import com.ximalaya.kidknowledge.pages.minedownload.MineDownloadActivity;
import com.ximalaya.kidknowledge.pages.rank.ContentRankActivity;
import com.ximalaya.kidknowledge.pages.search.SearchActivity;
import com.ximalaya.kidknowledge.pages.search.SearchAllFramgnet;
import com.ximalaya.kidknowledge.pages.search.SearchBookListFragment;
import com.ximalaya.kidknowledge.pages.search.SearchCourseListFragment;
import com.ximalaya.kidknowledge.pages.settings.SettingsActivity;
import com.ximalaya.kidknowledge.pages.splash.SplashActivity;
import com.ximalaya.kidknowledge.pages.study.StudyFragment;
import com.ximalaya.kidknowledge.pages.study.bookshelf.BookShelfActivity;
import com.ximalaya.kidknowledge.pages.study.subscribe.SubscribeCourseFragment;
import com.ximalaya.kidknowledge.pages.studyhistory.StudyHistoryActivity;
import com.ximalaya.kidknowledge.pages.studyhistory.StudyTabBookFragment;
import com.ximalaya.kidknowledge.pages.studyhistory.StudyTabCourseFragment;
import com.ximalaya.kidknowledge.pages.train.detail.TrainDetailActivity;
import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseActivity;
import com.ximalaya.ting.android.kidknowledge.router.annotations.NoProguard;
import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteEntry;
import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteLoader;

import java.util.Map;

/**
 * The name must stay Router$$Route$$ plus the module name listed in Router$$Handler.routeModules.
 * The class also needs a public no-argument constructor, because the handler creates it with
 * newInstance.
 */
public final class Router$$Route$$kidapp implements NoProguard, RouteLoader {
    /**
     * Writes straight into the caller's map rather than returning a new one. Each key matches the
     * path passed to RouteEntry, which keeps it consistent with Router$$Handler.put, since that
     * keys entries by entry.path.
     */
    @Override
    public final void route(Map<String, RouteEntry> routes) {
        routes.put("audio_detail", new RouteEntry("audio_detail",false,(Class)null, AudioPlayFragment.class));
        routes.put("audio_detail", new RouteEntry("audio_detail",false,AudioPlayActivity.class,null));
        routes.put("login", new RouteEntry("login",false,LoginActivity.class,null));
        routes.put("verify_code", new RouteEntry("verify_code",false,VerifyCodeActivity.class,null));
        // The only entry in this table with the flag set to true; every other line passes false.
        routes.put("videoplayer", new RouteEntry("videoplayer",true,VideoCourseActivity.class,null));
        // A fragment-only entry, with the activity argument null. SubscribeCourse, search_all,
        // class_course, recommend, category_course, find, inner_category_course, innercourse and
        // category_book follow the same shape.
        routes.put("study", new RouteEntry("study",false,(Class)null, StudyFragment.class));
        // Keys are matched exactly, case included, so "SubscribeCourse" and "subscribecourse" are
        // different paths; keys here mix snake_case and camelCase.
        routes.put("SubscribeCourse", new RouteEntry("SubscribeCourse",false,(Class)null, SubscribeCourseFragment.class));
        routes.put("my_bookshelf", new RouteEntry("my_bookshelf",false,BookShelfActivity.class,null));
        routes.put("mine_collection", new RouteEntry("mine_collection",false,MineCollectionsActivity.class,null));
        // Each activity-only entry passes null as the last argument, the shape used by most lines
        // in this table.
        routes.put("batch_download", new RouteEntry("batch_download",false,BatchDownloadActivity.class,null));
        routes.put("course_album", new RouteEntry("course_album",false,CourseAlbumActivity.class,null));
        routes.put("downloadDetail", new RouteEntry("downloadDetail",false,DownloadDetailActivity.class,null));
        // main is the bare MainActivity entry. discover_good_course and booklist below also use
        // MainActivity, each with its own fragment class.
        routes.put("main", new RouteEntry("main",false,MainActivity.class,null));
        routes.put("downloading", new RouteEntry("downloading",false,DownloadingActivity.class,null));
        routes.put("train_detail", new RouteEntry("train_detail",false,TrainDetailActivity.class,null));
        routes.put("debug", new RouteEntry("debug",false,DebugActivity.class,null));
        // Activity plus fragment: study_course and study_book share StudyHistoryActivity and
        // differ only in the fragment class, so the path alone selects which fragment class
        // travels with the entry.
        routes.put("study_course", new RouteEntry("study_course",false,StudyHistoryActivity.class,StudyTabCourseFragment.class));
        routes.put("study_book", new RouteEntry("study_book",false,StudyHistoryActivity.class,StudyTabBookFragment.class));
        routes.put("mine_favor_list", new RouteEntry("mine_favor_list",false,MineFavorActivity.class,null));
        // common_web maps to HybridActivity with no fragment, so the activity class alone
        // describes the page.
        routes.put("common_web", new RouteEntry("common_web",false,HybridActivity.class,null));
        routes.put("changeEnterprise", new RouteEntry("changeEnterprise",false,ChangeEnterpriseActivity.class,null));
        routes.put("deleteBatch", new RouteEntry("deleteBatch",false,DeleteBatchActivity.class,null));
        routes.put("exercise", new RouteEntry("exercise",false,ExerciseActivity.class,null));
        routes.put("study_rank", new RouteEntry("study_rank",false,StudyRankActivity.class,null));
        // mine and main both name MainActivity; only the fragment class tells them apart,
        // MineFragment here and null for main.
        routes.put("mine", new RouteEntry("mine",false,MainActivity.class,MineFragment.class));
        routes.put("my_info", new RouteEntry("my_info",false,MyInfoActivity.class,null));
        routes.put("modify_tele_number", new RouteEntry("modify_tele_number",false,ModifyTeleNumberActivity.class,null));
        routes.put("modify_name", new RouteEntry("modify_name",false,ModifyNameActivity.class,null));
        routes.put("contact", new RouteEntry("contact",false,ContactActivity.class,null));
        routes.put("settings", new RouteEntry("settings",false,SettingsActivity.class,null));
        // search_all carries only a fragment, unlike search_course_list and search_book_list,
        // which both pair SearchActivity with their own fragment.
        routes.put("search_all", new RouteEntry("search_all",false,(Class)null, SearchAllFramgnet.class));
        routes.put("search_course_list", new RouteEntry("search_course_list",false,SearchActivity.class, SearchCourseListFragment.class));
        routes.put("search_book_list", new RouteEntry("search_book_list",false,SearchActivity.class,SearchBookListFragment.class));
        routes.put("search", new RouteEntry("search",false,SearchActivity.class,null));
        routes.put("rankList", new RouteEntry("rankList",false,ContentRankActivity.class,null));
        routes.put("class_course", new RouteEntry("class_course",false,(Class)null, ClassCourseFragment.class));
        // discover_class_course gives ClassesActivity, while class_course above gives only
        // ClassCourseFragment; the two are independent keys.
        routes.put("discover_class_course", new RouteEntry("discover_class_course",false,ClassesActivity.class,null));
        routes.put("recommend", new RouteEntry("recommend",false,(Class)null, RecommendFragment.class));
        // Related screens can sit under different hosts: discover_good_course puts
        // GoodCourseFragment under MainActivity, whereas good_course two lines down opens
        // GoodCourseActivity alone.
        routes.put("discover_good_course", new RouteEntry("discover_good_course",false,MainActivity.class,GoodCourseFragment.class));
        routes.put("category_course", new RouteEntry("category_course",false,(Class)null, CategoryCourseFragment.class));
        routes.put("good_course", new RouteEntry("good_course",false,GoodCourseActivity.class,null));
        routes.put("find", new RouteEntry("find",false,(Class)null, DiscoverFragment.class));
        routes.put("recommend_book_list", new RouteEntry("recommend_book_list",false,StudyListActivity.class,null));
        routes.put("inner_category_course", new RouteEntry("inner_category_course",false,(Class)null, InnerCourseCategoryFragment.class));
        // inner_course and innercourse differ by one underscore, yet they map to
        // InnerCourseActivity and InnerCourseFragment respectively. A caller using the wrong
        // spelling gets the other entry rather than null.
        routes.put("inner_course", new RouteEntry("inner_course",false,InnerCourseActivity.class,null));
        routes.put("innercourse", new RouteEntry("innercourse",false,(Class)null, InnerCourseFragment.class));
        routes.put("discover_book_list", new RouteEntry("discover_book_list",false,BookListActivity.class,null));
        // booklist hosts BookListFragment in MainActivity, while discover_book_list on the line
        // above opens BookListActivity.
        routes.put("booklist", new RouteEntry("booklist",false,MainActivity.class,BookListFragment.class));
        routes.put("category_book", new RouteEntry("category_book",false,(Class)null, CategoryBookFragment.class));
        routes.put("splash", new RouteEntry("splash",false,SplashActivity.class,null));
        routes.put("mine_download", new RouteEntry("mine_download",false,MineDownloadActivity.class,null));
        // The actionplan_ entries share a key prefix, and all seven map to activities with no
        // fragment and the flag off.
        routes.put("actionplan_user_stages", new RouteEntry("actionplan_user_stages",false,UserStageActivity.class,null));
        routes.put("actionplan_add_practice", new RouteEntry("actionplan_add_practice",false,AddActionPracticeActivity.class,null));
        routes.put("actionplan_plan_options", new RouteEntry("actionplan_plan_options",false,PlanOptionsActivity.class,null));
        routes.put("actionplan_select_options", new RouteEntry("actionplan_select_options",false,SelectOptionsActivity.class,null));
        routes.put("actionplan_plan_doing", new RouteEntry("actionplan_plan_doing",false,PlanDoingActivity.class,null));
        routes.put("actionplan_mineactionplan", new RouteEntry("actionplan_mineactionplan",false,MinePracticeActivity.class,null));
        // A new page needs one more put whose key equals the RouteEntry path and whose class is
        // imported above. RouterFacade.registerRoute adds routes while running without touching
        // this class.
        routes.put("actionplan_practice_list", new RouteEntry("actionplan_practice_list",false,PracticeFeedActivity.class,null));
    }
}
