/*
 * Drives the lesson document screen. start loads lesson details through the model and maps
 * success, empty data and errors to the view's loading, refreshing and error states. The favorite,
 * sync and report methods call QxtRetrofitManager's server API directly with RxJava on the io
 * scheduler; all but reportObject deliver on the Android main thread. Their success results are
 * ignored and their failures only print a stack trace. loadContent fetches a protected document
 * URL and hands it to the view.
 */
package com.ximalaya.kidknowledge.pages.doc;

import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.record.bean.SyncToServerDataBean;
import com.ximalaya.kidknowledge.service.record.bean.SyncToServerLessonBean;
import com.ximalaya.kidknowledge.utils.AudioUrlHelper;
import com.ximalaya.kidknowledge.utils.EnterpriseIdHelper;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.ting.android.clean.network.Request2;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentPresenter extends BasePresenter<DocumentContract.View2, DocumentContract.Model> implements DocumentContract.Presenter {
    public DocumentPresenter(DocumentContract.View2 view, DocumentContract.Model model) {
        super(view, model);
    }

    @Override
    public void start() {
        loadLessonDetail();
    }

    /**
     * @param favorite true 收藏，false 取消收藏
     */
    @Override
    public void toggleFavorite(long id, boolean favorite) {
        String objId=String.valueOf(id);
        // Both addFavorite and cancelFavorite receive this same value, so adding and cancelling
        // target the same business id.
        int bizId=4;
        if (favorite){
            QxtRetrofitManager.Companion.getInstance().getServerApi().addFavorite(objId,bizId,0,0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean baseBean) throws Exception {
                }
            },new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }else {
            QxtRetrofitManager.Companion.getInstance().getServerApi().cancelFavorite(objId,bizId,0,0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean baseBean) throws Exception {
                }
            },new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
    }

    @Override
    public void syncLessonRecord(LessonBean lesson) {
        SyncToServerDataBean bean=new SyncToServerDataBean();

        List<SyncToServerLessonBean> beans=new ArrayList<>();
        // Builds one record per call from the lesson's course and lesson ids, -1, the current time
        // in milliseconds and the current enterprise id.
        beans.add(new SyncToServerLessonBean(lesson.courseId ,lesson.lessonId,-1,
                System.currentTimeMillis(), EnterpriseIdHelper.getEnterpriseId()));
        // The bean carries an array rather than the list, so the serialized payload holds exactly
        // one element.
        bean.lessonRecords=beans.toArray(new SyncToServerLessonBean[0]);
        // The whole bean goes to the server as a single JSON string parameter.
        String param= JsonUtils.JsonHelper.getGson().toJson(bean);
        QxtRetrofitManager manager=QxtRetrofitManager.Companion.getInstance();
        // If no QxtRetrofitManager instance is returned, the sync is skipped silently.
        if (manager!=null){
            manager.getServerApi().syncLessonRecords(param).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Request2.HttpResult>() {
                @Override
                public void accept(Request2.HttpResult result) throws Exception {
                }
            },new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
    }

    @Override
    public void reportObject(long id, int objType) {
        Map<String,String> map=new HashMap<>();
        map.put("objId", String.valueOf(id));
        map.put("objType", String.valueOf(objType));
        // There is no observeOn here, so both consumers run off the main thread; neither of them
        // touches the view.
        QxtRetrofitManager.Companion.getInstance().getServerApi().reportObject(map).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Exception {
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void loadLessonDetail() {
        // Every outcome below turns refreshing off again: non-null data does it directly, and null
        // data does it by way of onError.
        getView().setRefreshing(true);
        getModel().requestLessonDetail(new ResultCallback2<LessonDetailDataBean>() {
            @Override
            public void onSuccess(LessonDetailDataBean data) {
                // If getView() returns null by the time the callback arrives, the result is
                // dropped.
                if (getView()==null){
                    return;
                }
                getView().setLoading(false);
                if (data!=null){

                    getView().showLessonDetail(data);

                    getView().setRefreshing(false);
                }else {
                    // Null data goes through onError with code -1. That code is not one of the
                    // excluded codes, so it ends in the same error screen as a failed request.
                    onError(-1,"内容为空");
                }
            }

            @Override
            public void onError(int code, String reason) {
                if (getView()==null){
                    return;
                }
                getView().setLoading(false);
                getView().setRefreshing(false);
                // Codes -2002 and -2004 clear the indicators but show no error view. Any other
                // code, including -1 from empty data, shows an error with a retry action.
                if (code!=-2002&&code!=-2004){
                    getView().showError(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry shows the loading state and calls start(), which runs
                            // loadLessonDetail again from the beginning.
                            getView().showLoading();
                            start();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadContent(long id) {
        Map<String,String> param=new HashMap<>();
        // These fixed values are sent along with 4 and the lesson id in the protected URL request.
        param.put("device","android");
        param.put("_source","0");
        AudioUrlHelper.requestProtectUrl(4, id, param, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String data) {
                if (getView()!=null){
                    getView().showDocument(data);
                }
            }

            // Failures are ignored, so the view gets no document URL and no error is shown.
            @Override
            public void onError(int code, String reason) {

            }
        });
    }
}
