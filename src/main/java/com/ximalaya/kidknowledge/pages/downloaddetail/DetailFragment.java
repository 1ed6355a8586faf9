/*
 * Shows a downloaded course and its offline lessons in one list and keeps that list in step with
 * the audio player. setPresenter stores the presenter, and onResume asks it to refresh. The
 * presenter answers through showCourse, which puts the course row first and the lessons after it
 * into a MultiTypeAdapter with one binder per record type. The fragment registers as a player
 * status listener once its view exists and unregisters on detach. Play state changes redraw the
 * whole list, and a sound switch also tells the lesson binder which lesson id is playing. Opening
 * a lesson plays it locally when there is no network; otherwise the presenter opens it.
 */
package com.ximalaya.kidknowledge.pages.downloaddetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.downloading.DividerItemDecoration;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.PlaybackRecord;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class DetailFragment extends BaseLoaderFragment2 implements DetailContract.View2, IXmPlayerStatusListener {

    /**
     * It is only set through setPresenter, and every call through it is guarded by a null check.
     */
    @Nullable
    private DetailContract.Presenter presenter;

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    private RecyclerView recyclerView;
    MultiTypeAdapter adapter;
    /**
     * Kept in a field so onSoundSwitch can hand it the playing lesson id; it stays null until
     * onCreateView runs.
     */
    DownloadLessonItemViewBinder lessonBinder;

    /**
     * Set in onCreateView. onViewCreated adds this fragment as a listener on it, and onDetach
     * removes it.
     */
    private XmPlayerManager playerManager;

    public DetailFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();

        // With no context, no view is built, and the adapter, the binder and the player manager
        // all stay null.
        if (context == null) {
            return null;
        }

        View v= inflater.inflate(R.layout.fragment_detail, container, false);
        recyclerView=v.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        adapter=new MultiTypeAdapter();
        lessonBinder=new DownloadLessonItemViewBinder(getActivity(), this);
        // The item class picks the binder: PlaybackRecord rows use the lesson binder and
        // CourseRecord rows use the course detail binder. showCourse's list mixes both.
        adapter.register(PlaybackRecord.class, lessonBinder);
        adapter.register(CourseRecord.class, new DownloadCourseDetailViewBinder(getActivity()));
        recyclerView.setAdapter(adapter);
        playerManager = XmPlayerManager.getInstance(getActivity());
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // playerManager is assigned in onCreateView, so this registration relies on that having
        // run; the matching removal is in onDetach.
        playerManager.addPlayerStatusListener(this);

    }
    public void bindPresenter(DetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCourse(CourseRecord course,List<PlaybackRecord> offlineLessons) {

        // A raw list, because it mixes a CourseRecord with PlaybackRecords. For a course with 3
        // offline lessons it holds 4 items, course first. A null course with no lessons clears the
        // adapter to zero items.
        List objs=new ArrayList();
        if (course!=null){
            objs.add(course);
        }
        if (offlineLessons!=null&&offlineLessons.size()>0){
            objs.addAll(offlineLessons);
        }

        adapter.setItems(objs);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void openLessonPlayer(long courseId, long lessonId) {
        Context context = MainApplication.getInstance();
        // Offline, the lesson plays from local data through PlaybackHelper, and the returned
        // stream is subscribed with no handlers. Online, the presenter opens the lesson by its id
        // alone.
        if (!NetworkType.isConnectTONetWork(context)) {
            PlaybackHelper.playLesson(courseId,lessonId).subscribe();
        }else {
            if (presenter != null) {
                presenter.openLesson(lessonId);
            }
        }
    }

    @Override
    public void openCourseAlbum(long courseId, long lessonId) {
        // Nothing is launched when the host activity is not active.
        if(!BaseActivity.isActive(getActivity())){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The player screen is reached by an implicit VIEW intent on this scheme URI, with from
        // set to 1002 and both ids as extras.
        String scheme = "bily://" + "videoplayer";
        intent.putExtra("from", 1002);

        Uri uri = Uri.parse(scheme);
        intent.setData(uri);
        intent.putExtra("courseId", courseId);
        intent.putExtra("lessonId", lessonId);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter!=null){
            // Runs on every resume, so the data is reloaded each time the fragment comes back to
            // the foreground.
            presenter.refresh();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        playerManager.removePlayerStatusListener(this);
    }

    @Override
    public void onPlayStart() {
        // The null check covers the case where onCreateView returned early. The call redraws every
        // row, not a single item.
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayPause() {
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStop() {
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSoundPlayComplete() {
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onError(XmPlayerException e) {
        // Player errors leave the list unchanged.
        return false;
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.frame_content;
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        // Only a non-null new sound updates the playing id. When playback switches to nothing, the
        // previous lesson id stays set on the binder.
        if (curModel!=null){
            lessonBinder.setPlayingLessonId(curModel.getDataId());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    /**
     * Holds the views of a course row, looked up by id. The title id comes from the xmplaysdk
     * video module's R class rather than this app's R.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView coverImage;
        public ImageView typeIcon;
        public TextView title;
        public TextView subTitle;
        public TextView updateCount;
        public TextView downloadCount;
        public TextView batchAction;
        public  TextView lecturerIntro;

        public ViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_cover);
            title= itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            subTitle= itemView.findViewById(R.id.tv_sub_title);
            updateCount= itemView.findViewById(R.id.tv_update_count);
            downloadCount= itemView.findViewById(R.id.count_download);
            batchAction = itemView.findViewById(R.id.tv_batch_action);
            lecturerIntro=itemView.findViewById(R.id.tv_lecturer_intro);
            typeIcon=itemView.findViewById(R.id.iv_type);
        }
    }
}
