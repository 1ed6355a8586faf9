/*
 * Drives the recommend page by starting ten independent server requests from refresh(): slides,
 * banners, the new-task count, six module-type requests and the specials list. Each request runs
 * on an IO thread and its result comes back on the main thread. Its callback stores a bean in a
 * RecommendDataHolder slot or in taskNotification, sets that module's failure flag and calls
 * updateView. updateView shows the content once every slot is filled and at least one module
 * succeeded, or shows a retry error once all nine module flags are failed. Account changes come in
 * through the AccountChangeListener hook and may reload the banners, and the error's retry button
 * goes back through start().
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.ListSlides.ListSlidesBean;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseListBean;
import com.ximalaya.kidknowledge.bean.module.NewTaskNotificationBean;
import com.ximalaya.kidknowledge.bean.module.book.ListBookModule;
import com.ximalaya.kidknowledge.bean.module.course.ListCourseModule;
import com.ximalaya.kidknowledge.bean.module.freecourse.FreeCourseModuleBean;
import com.ximalaya.kidknowledge.bean.module.party.PartyBaseBean;
import com.ximalaya.kidknowledge.bean.module.special.RecListBean;
import com.ximalaya.kidknowledge.bean.module.youxiang.YouxiangBaseBean;
import com.ximalaya.kidknowledge.bean.recommend.Specials;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * Module, slide, banner and specials subscriptions are composed with bindToLifecycle, so
 * RxLifecycle disposes them when the owner reaches the matching end event; the account listener
 * outlives that and must be removed through unregisterAccountListener().
 */
public class RecommendPresenter implements RecommendContract.RecommendPresenter, AccountChangeListener {

    /**
     * Weak cache for the parser, so it can be collected between rounds; getGson() rebuilds it
     * whenever the reference is null or has been cleared.
     */
    @Nullable
    private WeakReference<Gson> gsonRef;
    /**
     * Calls on the view come from start() or from callbacks that observe on the main thread.
     */
    private RecommendContract.RecommendView view;

    /**
     * Built once from the owner in the constructor; every chain composed with it ends with that
     * owner's lifecycle.
     */
    @NonNull
    private LifecycleProvider<Lifecycle.Event> lifecycleProvider;

    /**
     * Each flag is set true after a non-cache failure and false after a success. refresh() resets
     * them to false, so a flag only reflects the current round of requests.
     */
    private boolean slidesFailed; //轮播图是否加载失败
    private boolean advertiseFailed; // 热区广告是否加载失败
    private boolean courseFailed; //课程是否加载失败
    private boolean bookFailed; //绘本是否加载失败
    private boolean freeCourseFailed; //听亲听测是否加载失败
    private boolean recListFailed; //猜你喜欢是否加载失败
    private boolean youxiangFailed; //有象快报是否加载失败
    private boolean partyFailed; //家长学院是否加载失败
    private boolean specialsFailed; //专题是否加载失败

    /**
     * One slot per module; hasAllData() tests these slots, and refresh() clears them before the
     * new round starts.
     */
    private RecommendDataHolder model;

    /**
     * Set when updateView shows the error page so that showContent() knows to hide it; the retry
     * click hides the error but leaves this true until showContent() resets it.
     */
    private boolean errorShown;
    /**
     * Sticky OR of every hasError passed to updateView since the last refresh() or the last error
     * shown; a later false call cannot clear it.
     */
    private boolean pendingError = false;
    private AccountService accountManager;
    /**
     * The tenth slot hasAllData() checks, written by loadNewTaskCount and loadNewTaskList with 0
     * on failure; refresh() does not reset it, so a value from an earlier round still counts.
     */
    @Nullable
    public NewTaskNotificationBean taskNotification;

    /**
     * Registers itself as an account listener. That listener is removed only in unregisterAccountListener().
     */
    public RecommendPresenter(@NonNull LifecycleOwner lifecycleOwner, RecommendContract.RecommendView view) {
        // The cast assumes that the service registered under "account" is an AccountService.
        accountManager = (AccountService) MainApplication.getInstance().getService("account");

        this.view = view;
        this.lifecycleProvider = AndroidLifecycle.createLifecycleProvider(lifecycleOwner);

        model = new RecommendDataHolder();

        // Registering last means every field is assigned before an account callback can reach
        // onVipChanged.
        accountManager.addAccountListener(this);
    }

    @Override
    public void onAccountChanged(Account2 old, Account2 newAccount) {
        // Both accounts are cast to Account; a null passes the cast and is then handled by the
        // null checks in onVipChanged.
        onVipChanged((Account) old, (Account) newAccount);
    }

    @NonNull
    private Gson getGson() {
        // Reuses the cached parser while the weak reference still holds it; otherwise a new Gson
        // is created and cached below. All callers run on the main thread, so there is no race on
        // gsonRef.
        if (gsonRef != null) {
            Gson g = gsonRef.get();
            if (g != null) {
                return g;
            }
        }

        Gson g = new Gson();
        gsonRef = new WeakReference<>(g);
        return g;
    }

    @Override
    public void start() {
        // Only start() raises the loading state; a bare refresh() relies on showContent() or the
        // error page to replace whatever is on screen.
        view.showLoading();

        refresh();
    }

    @Override
    public void refresh() {
        // Clearing pendingError and all nine flags first keeps outcomes from the previous round
        // out of isAllFailed() and out of the error decision.
        pendingError = false;
        slidesFailed = false;
        advertiseFailed = false;
        courseFailed = false;
        bookFailed = false;
        freeCourseFailed = false;
        recListFailed = false;
        youxiangFailed = false;
        partyFailed = false;
        specialsFailed = false;

        // Cleared before any request starts, so no response of this round can be wiped by the
        // clear.
        model.clear();
        // The ten loads run at once and may finish in any order, so updateView decides from the
        // whole current state rather than from which callback came last.
        loadSlides();
        loadNewTaskCount();
        loadAdvertise();
        loadYouxiang();
        loadCourse();
        loadBook();
        loadFreeCourse();
        loadRecList();
        loadSpecials();
        loadParty();
    }

    private void loadSpecials() {
        // Specials come from their own request rather than createRequest. observeOn with
        // delayError true delivers any item already emitted before a pending error.
        Specials.Companion.requestSpecials().observeOn(AndroidSchedulers.mainThread(), true)
                .compose(lifecycleProvider.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<Specials>() {
            @Override
            public void accept(@NonNull Specials specials) throws Exception {
                specialsFailed = false;
                model.specials = specials;
                view.showSpecials(specials);
                updateView(false);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // When the error wraps a successful cache read, the view only gets showEmpty; the
                // slot, the flag and updateView are left untouched, so whatever the success
                // consumer stored stays.
                if (
                        throwable instanceof CachedExceptionWrapper
                                && ((CachedExceptionWrapper) throwable).isCacheSuccess()

                ) {
                    view.showEmpty();
                } else {
                    specialsFailed = true;
                    // An empty Specials fills the slot, so hasAllData() can still become true when
                    // this request fails.
                    model.specials = new Specials();
                    updateView(true);
                }
            }
        });
    }

    private void loadParty() {
        // createRequest returns null when no QxtRetrofitManager instance exists; the load is then
        // skipped, the slot stays null and hasAllData() stays false for this round.
        Observable<ResponseWrapper<JsonObject>> req = createRequest(7);
        if (req != null) {
            req.observeOn(AndroidSchedulers.mainThread(), true)
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                @Override
                public void accept(@NonNull ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                    //把json转化为bean
                    PartyBaseBean bean = getGson().fromJson(responseWrapper.getResponse().body(), PartyBaseBean.class);
                    model.party = bean;
                    partyFailed = false;

                    updateView(false);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    if (
                            throwable instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) throwable).isCacheSuccess()
                    ) {
                        view.showEmpty();
                    } else {
                        partyFailed = true;
                        // An empty PartyBaseBean fills the slot so the page can still show the
                        // other modules.
                        model.party = new PartyBaseBean(null);
                        updateView(true);
                    }
                }
            });
        }
    }

    private void loadYouxiang() {
        // Same flow as loadParty, with a different module type code.
        Observable<ResponseWrapper<JsonObject>> req = createRequest(6);
        if (req != null) {
            req.observeOn(AndroidSchedulers.mainThread(), true)
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                @Override
                public void accept(@NonNull ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                    //把json转化为bean
                    YouxiangBaseBean bean = getGson().fromJson(responseWrapper.getResponse().body(), YouxiangBaseBean.class);
                    model.youxiang = bean;
                    youxiangFailed = false;

                    updateView(false);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();

                    if (
                            throwable instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) throwable).isCacheSuccess()
                    ) {
                        view.showEmpty();
                    } else {
                        youxiangFailed = true;
                        // An empty YouxiangBaseBean keeps getYouxiangBean() non-null after a
                        // failure.
                        model.youxiang = new YouxiangBaseBean(null);
                        updateView(true);
                    }
                }
            });
        }
    }

    /**
     * Fetches the task list with arguments 0 and 10 and stores the length of its array as the
     * count. Unlike the loaders of refresh(), this chain does not call updateView and is not
     * composed with the lifecycle binding.
     */
    public void loadNewTaskList() {
        QxtRetrofitManager.Companion.getInstance().getServerApi().getNewTaskList(0, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        int count = 0;
                        try {
                            // A missing "data" key returns null and throws here, as does a
                            // non-array value; the catch turns either case into count 0.
                            JsonArray taskArray = jsonObject.get("data").getAsJsonArray();
                            count = taskArray.size();
                        } catch (Exception e) {
                            e.printStackTrace();
                            count = 0;
                        }
                        // Example: a "data" array with three entries yields a
                        // NewTaskNotificationBean of 3.
                        taskNotification = new NewTaskNotificationBean(count);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        taskNotification = new NewTaskNotificationBean(0);
                    }
                });

    }

    private void loadNewTaskCount() {
        // Run on every refresh(); its result fills the tenth slot through taskNotification.
        QxtRetrofitManager.Companion.getInstance().getServerApi().getNewTaskCount()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        int count = 0;
                        try {
                            // Expects "data" to be an object holding a numeric "count"; any other
                            // shape throws inside the try and yields 0.
                            JsonObject taskData = jsonObject.get("data").getAsJsonObject();
                            count = taskData.get("count").getAsInt();
                        } catch (Exception e) {
                            e.printStackTrace();
                            count = 0;
                        }
                        taskNotification = new NewTaskNotificationBean(count);
                        updateView(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        taskNotification = new NewTaskNotificationBean(0);
                        // Timeouts and connection failures pass false and so never raise
                        // pendingError; other errors pass true. Either way taskNotification is
                        // set, so the tenth slot is filled.
                        if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                            updateView(false);
                        } else {
                            updateView(true);
                        }
                    }
                });
    }

    private void loadRecList() {
        // Recommendation list by module type; its success also pushes bean.data straight to the
        // view.
        Observable<ResponseWrapper<JsonObject>> req = createRequest(4);
        if (req != null) {
            req.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                        @Override
                        public void accept(@NonNull ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                            RecListBean bean = getGson().fromJson(responseWrapper.getResponse().body(), RecListBean.class);

                            model.recList = bean;
                            // If the body parsed to null, this dereference throws and the failure
                            // consumer runs instead.
                            view.showRecommend(bean.data);
                            recListFailed = false;


                            updateView(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            if (
                                    throwable instanceof CachedExceptionWrapper
                                            && ((CachedExceptionWrapper) throwable).isCacheSuccess()
                            ) {
                                view.showEmpty();
                            } else {
                                recListFailed = true;
                                model.recList = new RecListBean();
                                // A failure here passes false, so it never raises pendingError on
                                // its own. It still sets its flag toward isAllFailed().
                                updateView(false);
                            }
                        }
                    });
        }
    }

    private void loadFreeCourse() {
        // Free-course module; same flow as the course and book loaders, with its own bean type.
        Observable<ResponseWrapper<JsonObject>> req = createRequest(3);
        if (req != null) {
            req.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                        @Override
                        public void accept(@NonNull ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                            FreeCourseModuleBean bean =  getGson().fromJson(responseWrapper.getResponse().body(), FreeCourseModuleBean.class);
                            model.freeCourses = bean;
                            // The view is updated per module as soon as the module arrives, before
                            // updateView decides on content or error.
                            view.showFreeCourses(bean);
                            freeCourseFailed = false;

                            updateView(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            if (
                                    throwable instanceof CachedExceptionWrapper
                                            && ((CachedExceptionWrapper) throwable).isCacheSuccess()
                            ) {
                                view.showEmpty();
                            } else {
                                freeCourseFailed = true;
                                // An empty FreeCourseModuleBean fills the slot on failure.
                                model.freeCourses = new FreeCourseModuleBean();
                                updateView(true);
                            }
                        }
                    });
        }
    }

    private void loadBook() {
        // Book module; the view gets the stored slot itself, so it sees the same object that
        // hasAllData() tests.
        Observable<ResponseWrapper<JsonObject>> req = createRequest(2);
        if (req != null) {
            req.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                        @Override
                        public void accept(@NonNull ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                            ListBookModule module = getGson().fromJson(responseWrapper.getResponse().body(), ListBookModule.class);
                            model.books = module;
                            view.showBooks(model.books);
                            bookFailed = false;

                            updateView(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            if (
                                    throwable instanceof CachedExceptionWrapper
                                            && ((CachedExceptionWrapper) throwable).isCacheSuccess()
                            ) {
                                view.showEmpty();
                            } else {
                                bookFailed = true;
                                // The empty ListBookModule is only stored; showBooks is not called
                                // on failure.
                                model.books = new ListBookModule();
                                updateView(true);
                            }
                        }
                    });
        }
    }

    private void loadCourse() {
        // Course module; the same parse, store, show and updateView sequence as loadBook.
        Observable<ResponseWrapper<JsonObject>> req = createRequest(1);
        if (req != null) {
            req.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                        @Override
                        public void accept(@NonNull ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                            ListCourseModule module = getGson().fromJson(responseWrapper.getResponse().body(), ListCourseModule.class);
                            model.courses = module;
                            view.showCourses(model.courses);
                            courseFailed = false;

                            updateView(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            if (
                                    throwable instanceof CachedExceptionWrapper
                                            && ((CachedExceptionWrapper) throwable).isCacheSuccess()
                            ) {
                                view.showEmpty();
                            } else {
                                courseFailed = true;
                                // Example from the updateView note: this branch alone, with every
                                // other request succeeding, still leads to the content being
                                // shown.
                                model.courses = new ListCourseModule();
                                updateView(true);
                            }
                        }
                    });
        }
    }

    private void loadSlides() {
        // Slides and banners use typed responses, so getTypedValue() already holds the bean and no
        // Gson parse is needed.
        Observable<TypeWrapper<ListSlidesBean>> req = createSlidesRequest();
        if (req != null) {
            req.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer<TypeWrapper<ListSlidesBean>>() {
                        @Override
                        public void accept(@NonNull TypeWrapper<ListSlidesBean> responseWrapper) throws Exception {
                            // The slot and the view get the same typed value read twice from the
                            // wrapper.
                            model.slides = responseWrapper.getTypedValue();
                            view.showSlides(responseWrapper.getTypedValue());
                            slidesFailed = false;
                            updateView(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            if (
                                    throwable instanceof CachedExceptionWrapper
                                            && ((CachedExceptionWrapper) throwable).isCacheSuccess()
                            ) {
                                view.showEmpty();
                            } else {
                                // An empty ListSlidesBean fills the slot, so the round can still
                                // reach hasAllData().
                                model.slides = new ListSlidesBean();
                                slidesFailed = true;
                                updateView(true);
                            }
                        }
                    });
        }
    }

    private void loadAdvertise() {
        // Also run by onVipChanged outside a refresh; that call overwrites this slot and flag and
        // re-evaluates updateView against the other slots as they stand.
        Observable<TypeWrapper<AdvertiseListBean>> req = createAdvertiseRequest();
        if (req != null) {
            req.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<TypeWrapper<AdvertiseListBean>>() {
                        @Override
                        public void accept(@NonNull TypeWrapper<AdvertiseListBean> responseWrapper) throws Exception {
                            model.advertise = responseWrapper.getTypedValue();

                            view.showAdvertise(responseWrapper.getTypedValue());
                            advertiseFailed = false;
                            updateView(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            if (
                                    throwable instanceof CachedExceptionWrapper
                                            && ((CachedExceptionWrapper) throwable).isCacheSuccess()
                            ) {
                                view.showEmpty();
                            } else {
                                advertiseFailed = true;
                                // An empty AdvertiseListBean fills the slot on failure.
                                model.advertise = new AdvertiseListBean();
                                updateView(true);
                            }
                        }
                    });
        }
    }

    /**
     * Unregisters the account listener added in the constructor.
     */
    @Override
    public void unregisterAccountListener() {
        accountManager.removeAccountListener(this);
    }

    /**
     * Has an empty body; calling it does nothing.
     */
    @Override
    public void loadPage(int pageNum) {

    }

    @Nullable
    private Observable<TypeWrapper<ListSlidesBean>> createSlidesRequest() {
        // Returns null when the manager instance is null, and callers then skip the slides load.
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            return manager.getServerApi().listSlides();
        } else {
            return null;
        }
    }

    @Nullable
    private Observable<TypeWrapper<AdvertiseListBean>> createAdvertiseRequest() {
        // Same null rule as createSlidesRequest, for the banner request.
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            return manager.getServerApi().getBanners();
        } else {
            return null;
        }
    }

    @Nullable
    private Observable<ResponseWrapper<JsonObject>> createRequest(int type) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            // The type code goes unchanged to getModuleData; the loaders here pass 1, 2, 3, 4, 6
            // and 7.
            return manager.getServerApi().getModuleData(type);
        } else {
            return null;
        }
    }

    /**
     * Called on the main thread after every response. Content appears once all ten slots are
     * non-null and at least one module flag is false. Example: if courses fail and everything else
     * succeeds, all slots are filled and isAllFailed() is false, so content shows and pendingError
     * stays true.
     */
    private void updateView(boolean hasError) {
        // A non-short-circuit OR on booleans: once any call passed true, pendingError stays true
        // until the error is shown or a refresh resets it.
        pendingError = pendingError | hasError;
        // Content takes precedence: with all slots filled and any flag false, the error branch is
        // skipped even while pendingError is true.
        if (hasAllData() && !isAllFailed()) {
            showContent();
        } else if (pendingError && isAllFailed()) {
            view.showError(10, -1, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The error is hidden before start() so the loading state replaces it; a new
                    // round then begins with every flag reset.
                    view.hideError();
                    start();
                }
            });

            errorShown = true;
            pendingError = false;
        }
    }


    /**
     * Covers only the nine module flags; the task count has no flag, so it never decides on its
     * own whether the error page appears.
     */
    private boolean isAllFailed() {
        return slidesFailed
                && advertiseFailed
                && courseFailed
                && bookFailed
                && freeCourseFailed
                && recListFailed
                && youxiangFailed
                && partyFailed
                && specialsFailed;
    }

    /**
     * The tenth check reads taskNotification rather than a model slot; a skipped request with no
     * manager leaves its slot null and keeps this false.
     */
    private boolean hasAllData() {
        return model.slides != null
                && model.advertise != null
                && model.courses != null
                && model.books != null
                && model.freeCourses != null
                && model.recList != null
                && model.youxiang != null
                && model.party != null
                && taskNotification != null
                && model.specials != null;
    }


    private void showContent() {
        // Hides the error only if updateView showed one, so a first successful round makes no
        // hideError call.
        if (errorShown) {
            view.hideError();
            errorShown = false;
        }
        // Ends the loading state raised by start(); it also runs on later updateView calls once
        // the content condition holds.
        view.setLoading(false);
        view.hideLoading();
    }

    public void onVipChanged(Account oldInfo, Account newInfo) {
        // A null account or null user info on either side skips the check entirely.
        if (oldInfo != null && oldInfo.getUserInfo() != null && newInfo != null && newInfo.getUserInfo() != null) {
            // Example: an old vip that is null or has type 0 and a new vip with type 1 reloads the
            // banners; a change from 1 to 1, from 1 to 0, or to a null vip does nothing.
            if ((oldInfo.getUserInfo().vip == null || oldInfo.getUserInfo().vip.type == 0) && newInfo.getUserInfo().vip != null && newInfo.getUserInfo().vip.type == 1) {
                loadAdvertise();
            }
        }
    }

    @Override
    public YouxiangBaseBean getYouxiangBean() {
        // Returns whatever the last youxiang callback stored, including the empty bean set on
        // failure.
        return model.youxiang;
    }

    @Override
    public PartyBaseBean getPartyBean() {
        // Returns whatever the last party callback stored, including the empty bean set on
        // failure.
        return model.party;
    }
}
