/*
 * Shows one course album. onCreate resolves the course id, wires the header views and a horizontal
 * praise-user list, then reloadData fetches the course detail off the main thread. A successful
 * response goes through setCourse, which fills the header and praise row. On the first course
 * only, setCourse also attaches the lesson list fragment with the id, media type and last-played
 * item. Taps on the praise area go through togglePraise to PraisePresenter, whose answer returns
 * through showPraiseList and flips the local liked flag. The loaded course is shared by reference
 * through several getters, which return null until the first load succeeds.
 */
package com.ximalaya.kidknowledge.pages.coursealbum;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.course.PraiseList;
import com.ximalaya.kidknowledge.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.coursealbum.adapter.PraiseItemViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.MultiTypeAdapter;
import retrofit2.Response;

/**
 * 课程专辑: the course's header (cover, title, lecturer, intro), its praise users and the lesson
 * list tab ({@link ListLessonCategoryFragment}). Started by course id ("courseId" extra, or the
 * courseId of a bily://course_album link).
 */
public class CourseAlbumActivity extends BaseLoaderActivity2 implements CourseProvider,
        ListLessonCategoryContract.CourseAlbumView, ListLessonCategoryContract.PraiseView {

    /**
     * False while the course may not be changed locally (being edited); the lesson list then
     * refuses batch download.
     */
    public static boolean canOperate = true;

    /**
     * -1 means no id yet. onCreate must set it before reloadData, because loadCourseDetail reads
     * this field when it builds the request.
     */
    private long courseId = -1;
    /**
     * Null until the first detail response succeeds; setCourse uses that null to tell the first
     * bind from later ones.
     */
    @Nullable
    private CourseBean course;
    /**
     * Kept so onDestroy can dispose the running detail request, which stops its callbacks from
     * touching views of a destroyed activity. Each retry overwrites it with the new request.
     */
    private Disposable detailRequest;
    private PraisePresenter praisePresenter;

    private ImageView coverView;
    private TextView titleView;
    private TextView lecturerView;
    private TextView introView;
    private TextView praiseCountView;
    private ImageView praiseIcon;
    /**
     * The adapter holds this same list, so bindPraise refills it in place and notifies the adapter
     * instead of handing over a new list.
     */
    private final List<Object> praiseUsers = new ArrayList<>();
    private MultiTypeAdapter praiseAdapter;

    @Override
    public int getContentFrameLayout() {
        return R.id.frame_content;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack(true);
        setContentView(R.layout.activity_course_album);

        // The extra wins. The link's query parameter is read only when the extra is missing or
        // negative, and that value must parse as a long.
        courseId = getIntent().getLongExtra("courseId", -1);
        Uri data = getIntent().getData();
        if (courseId < 0 && data != null && !TextUtils.isEmpty(data.getQueryParameter("courseId"))) {
            courseId = Long.parseLong(data.getQueryParameter("courseId"));
        }

        coverView = findViewById(R.id.iv_course_cover);
        titleView = findViewById(R.id.tv_course_title);
        lecturerView = findViewById(R.id.tv_course_lecturer);
        introView = findViewById(R.id.tv_course_intro);
        praiseCountView = findViewById(R.id.tv_praise_count);
        praiseIcon = findViewById(R.id.iv_praise);
        findViewById(R.id.layout_praise).setOnClickListener(v -> togglePraise());

        RecyclerView praiseList = findViewById(R.id.rv_praise_users);
        praiseAdapter = new MultiTypeAdapter();
        praiseAdapter.register(UserInfo.class, new PraiseItemViewBinder(this));
        praiseAdapter.setItems(praiseUsers);
        praiseList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        praiseList.setAdapter(praiseAdapter);

        praisePresenter = new PraisePresenter(this);
        reloadData();
    }

    @Override
    protected void onDestroy() {
        if (detailRequest != null) {
            detailRequest.dispose();
        }
        super.onDestroy();
    }

    @Override
    public Observable<Response<CourseDetailBean>> loadCourseDetail() {
        return QxtRetrofitManager.Companion.getInstance().getServerApi().getCourseDetail(courseId);
    }

    private void reloadData() {
        showLoading();
        detailRequest = loadCourseDetail()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    hideLoading();
                    CourseDetailBean body = response.body();
                    // Success needs a body, ret 0 and data. Anything else shows the error view,
                    // whose retry calls reloadData again.
                    if (body != null && body.ret == 0 && body.data != null) {
                        setCourse(body.data);
                    } else {
                        // Without a body, the HTTP status code is shown as the error code; with a
                        // body, the server's ret and msg are shown.
                        showError(body == null ? response.code() : body.ret, R.string.text_error_network,
                                body == null ? null : body.msg, v -> reloadData());
                    }
                }, throwable -> {
                    hideLoading();
                    // Transport failures carry no code, so -1 is shown.
                    showError(-1, R.string.text_error_network, null, v -> reloadData());
                });
    }

    @Override
    public void setCourse(CourseBean course) {
        // Must be read before the field is overwritten; it is true only for the first course bound
        // to this activity.
        boolean first = this.course == null;
        this.course = course;
        titleView.setText(course.title);
        lecturerView.setText(course.lecturer);
        // The short intro is preferred; the full intro is shown only when the short one is null or
        // empty.
        introView.setText(TextUtils.isEmpty(course.simpleIntro) ? course.intro : course.simpleIntro);
        Glide.with(this).load(course.cover).into(coverView);
        bindPraise(course.likeUsers);
        // Later calls refresh only the header and praise row, so the lesson list keeps its state
        // instead of being replaced.
        if (first) {
            ListLessonCategoryFragment lessons = new ListLessonCategoryFragment();
            Bundle args = new Bundle();
            args.putLong("courseId", courseId);
            args.putInt("type", course.mediaType);
            args.putSerializable("data", course.getLastPlay());
            lessons.setArguments(args);
            // commitAllowingStateLoss lets the fragment be added even when the response arrives
            // after the activity's state was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_lessons, lessons).commitAllowingStateLoss();
        }
    }

    private void bindPraise(@Nullable PraiseList list) {
        // A null list or a null dataList leaves the row empty.
        praiseUsers.clear();
        if (list != null && list.dataList != null) {
            praiseUsers.addAll(list.dataList);
        }
        praiseAdapter.notifyDataSetChanged();
        // The count comes from totalCount, not from the number of users shown, so it can be larger
        // than the row. With no list it shows 0.
        praiseCountView.setText(String.valueOf(list == null ? 0 : list.totalCount));
        // The selected icon marks the course as praised; it stays unselected while no course is
        // loaded.
        praiseIcon.setSelected(course != null && course.liked);
    }

    /**
     * Praises the course, or takes the praise back when the user has praised it already.
     */
    private void togglePraise() {
        // Ignored until the detail has loaded, because the request type depends on the course's
        // liked flag.
        if (course == null) {
            return;
        }
        Map<String, Integer> params = new HashMap<>();
        params.put("courseId", (int) courseId);
        // 1 praises and 0 takes the praise back, so an unliked course sends 1.
        params.put("type", course.liked ? 0 : 1);
        praisePresenter.submitPraise(params);
    }

    @Override
    public void showPraiseList(PraiseList praiseList) {
        // runOnUiThread runs the update at once when already on the main thread and otherwise
        // posts it, so views and the course are touched only there.
        runOnUiThread(() -> {
            if (course == null) {
                return;
            }
            // The flag is flipped locally; the answer supplies only the new praise users and
            // count.
            course.liked = !course.liked;
            course.likeUsers = praiseList;
            bindPraise(praiseList);
        });
    }

    /**
     * getAlbumCourse, getCourse, refresh and provideCourse all return the same shared instance,
     * which is null before the first successful load.
     */
    @Override
    public CourseBean getAlbumCourse() {
        return course;
    }

    public CourseBean getCourse() {
        return course;
    }

    /**
     * The course as shown now, for the lesson list's batch download.
     */
    public CourseBean refresh() {
        return course;
    }

    @Override
    public CourseBean provideCourse() {
        return course;
    }

    /**
     * No presenter is kept from either contract; the activity runs its detail request itself and
     * holds its own PraisePresenter.
     */
    @Override
    public void setPresenter(Presenter presenter) {
    }

    @Override
    public void attachPresenter(ListLessonCategoryContract.CourseAlbumPresenterContract presenter) {
    }
}
