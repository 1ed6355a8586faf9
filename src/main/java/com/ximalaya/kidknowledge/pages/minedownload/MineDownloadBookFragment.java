/*
 * Lists downloaded books, together with book-type course records, in one RecyclerView and lets the
 * user open and play a book. Each onResume rebuilds the list: course records come straight from
 * the download service, while book items are joined with their playback progress on a background
 * thread and then reordered by the id list the service returns. When the device is offline, a tap
 * opens the book at once; when it is online, the book detail is fetched first and the book opens
 * only if its auth code passes. Opening a book starts the audio detail screen and, on a worker
 * thread, queues the listed books as tracks, starting at the tapped one.
 */
package com.ximalaya.kidknowledge.pages.minedownload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.BookDownloadViewBinder;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.CourseDownloadViewBinder;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.PlaybackRecord;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;

public class MineDownloadBookFragment extends BaseTabFragment implements View.OnClickListener {
    private TextView countText;
    private TextView batchOperateButton;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    /**
     * Set in onViewCreated and read by refreshBooks from onResume, which the fragment lifecycle
     * runs later.
     */
    private CourseDownloadManager downloadService;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_download_tab, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countText = view.findViewById(R.id.tv_count);
        batchOperateButton = view.findViewById(R.id.tv_batch_operate);
        recyclerView = view.findViewById(R.id.rv_target);
        adapter = new MultiTypeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(MainApplication.getInstance()));
        recyclerView.setAdapter(adapter);

        // MultiTypeAdapter picks the binder by item class: PlaybackRecord rows are books and
        // forward taps to itemListener, and CourseRecord rows are courses.
        adapter.register(PlaybackRecord.class, new BookDownloadViewBinder(getActivity(), itemListener));
        adapter.register(CourseRecord.class, new CourseDownloadViewBinder(getActivity()));
        batchOperateButton.setOnClickListener(this);
        downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visit is recorded only when the tab becomes visible and its arguments carry a
        // from-page value.
        if (isVisibleToUser) {
            Bundle args = getArguments();
            if (args != null) {
                String fromPage = SimpleTrackHelper.Companion.getFromPageFromBundle(args);
                if (fromPage != null) {
                    SimpleTrackHelper.Companion.getInstance()
                            .recordStartDownloadPage("download_book", fromPage);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBooks();
    }

    /**
     * There are three outcomes. With downloaded books, the list is filled asynchronously after the
     * progress lookup. With only course records, those are shown as returned. With neither, the
     * empty-state fragment is shown and the list is cleared.
     */
    private void refreshBooks() {
        List<CourseRecord> courses = downloadService.getBookCourseRecords();
        // first holds the downloaded content items; second holds the ids whose order decides the
        // final display order.
        Pair<List<ContentItem>, List<Long>> booksPair = downloadService.queryDownloadedRecordsWithIds();
        final List<ContentItem> books = booksPair.first;
        final List<Long> bookIdList = booksPair.second;
        final List<Object> items = new ArrayList<>();
        if (courses != null) {
            items.addAll(courses);
        }

        if (books != null && books.size() > 0) {

            final int count = books.size();
            final Long[] ids = new Long[count];

            for (int i = 0; i < count; i++) {
                // The book id is read from getRealContentId(). The same value is matched against
                // the book record's startTime and bookIdList below.
                ids[i] = books.get(i).getRealContentId();
            }
            // The record query runs on the io scheduler, and the result is handled on the main
            // thread, where the views can be touched.
            Single.just(ids)
                    .map(new Function<Long[], List<com.ximalaya.kidknowledge.service.record2.PlaybackRecord>>() {

                        @Override
                        public List<com.ximalaya.kidknowledge.service.record2.PlaybackRecord> apply(Long[] ids) throws Exception {

                            Log.i("bookprogress", "getBookRecord : " + Thread.currentThread().getName());

                            return ResourceManager.getInstance().queryBookRecords(ids);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<com.ximalaya.kidknowledge.service.record2.PlaybackRecord>>() {
                        @Override
                        public void accept(List<com.ximalaya.kidknowledge.service.record2.PlaybackRecord> records) throws Exception {

                            Log.i("bookprogress", "showdata : " + Thread.currentThread().getName());

                            // In both maps a later duplicate key overwrites an earlier one, so
                            // each id yields at most one row.
                            Map<Long, com.ximalaya.kidknowledge.service.record2.PlaybackRecord> recordsById = new HashMap<>();
                            Map<Long, ContentItem> booksById = new HashMap<>();

                            for (int i = 0; i < count; i++) {
                                ContentItem item = books.get(i);
                                booksById.put(item.getRealContentId(), item);
                            }

                            for (com.ximalaya.kidknowledge.service.record2.PlaybackRecord record : records) {
                                recordsById.put(record.startTime, record);
                            }

                            // Books without a matching progress record are left out. The int cast
                            // truncates progress, so 42.9 becomes 42. HashMap key order is
                            // arbitrary, but the loop below sets the final order.
                            for (Long id : booksById.keySet()) {
                                com.ximalaya.kidknowledge.service.record2.PlaybackRecord record = recordsById.get(id);
                                if (record != null) {
                                    double progress = record.progress;
                                    ContentItem item = booksById.get(id);
                                    PlaybackRecord bookRecord = new PlaybackRecord((int)progress, item);
                                    items.add(bookRecord);
                                }
                            }
                            // For each id in bookIdList, every item whose courseId or real content
                            // id equals that id is added, so items whose id is absent from
                            // bookIdList are dropped. Example: bookIdList [7, 3] with items
                            // [course 3, book 7] gives [book 7, course 3].
                            List<Object> showItems = new ArrayList<>();
                            for (Long bookId : bookIdList) {
                                for (Object item : items) {
                                    if (item instanceof CourseRecord) {
                                        CourseRecord courseRecord = (CourseRecord) item;
                                        if (courseRecord.courseId == bookId.longValue()) {
                                            showItems.add(item);
                                        }
                                    } else if ((item instanceof PlaybackRecord)) {
                                        PlaybackRecord bookRecord = (PlaybackRecord)item;
                                        if (bookRecord.getRecord().getRealContentId() == bookId.longValue()) {
                                            showItems.add(item);
                                        }
                                    }
                                }
                            }
                            // The count is the size of the filtered showItems, not the number of
                            // downloaded books.
                            countText.setText("共 " + (showItems.size()) + " 个书籍");
                            adapter.setItems(showItems);
                            adapter.notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        } else if (items.size() > 0) {
            countText.setText("共 " + items.size() + " 个书籍");
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyView();
            adapter.setItems(new ArrayList<>());
            adapter.notifyDataSetChanged();
            countText.setText("共 0 个书籍");
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the batch-delete screen with type 103, where the course tab sends 101.
        if (v.getId() == R.id.tv_batch_operate) {
            Intent bookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://deleteBatch"));
            bookIntent.putExtra("type",103);
            getActivity().startActivity(bookIntent);
        }
    }

    /**
     * The listener is created with the fragment instance, so it exists before onViewCreated hands
     * it to the book binder. Offline taps open the book directly; online taps go through
     * checkAuthAndPlay first.
     */
    private BookDownloadViewBinder.OnBookClickListener itemListener = new BookDownloadViewBinder.OnBookClickListener() {
        @Override
        public void onItemClick(int type, long bookId) {
            if (!NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
                openAudioDetail(type, bookId);
            } else {
                checkAuthAndPlay(type, bookId);
            }
        }
    };

    /**
     * totalCount is the adapter's full item count, which includes course rows as well as books.
     */
    private void openAudioDetail(int type, long bookId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
        intent.putExtra("from", 1002);
        intent.putExtra("audioType", 1001);
        intent.putExtra("bookId", bookId);
        intent.putExtra("totalCount", adapter.getItemCount());
        getActivity().startActivity(intent);

        // This runs after the detail screen is launched. It collects the PlaybackRecord rows in
        // display order, converts them to tracks and plays from the track whose data id equals
        // bookId. With data ids [5, 9, 12] and bookId 9, the index is 1; if no track matches,
        // playback starts at index 0.
        ThreadPoolHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<PlaybackRecord> bookRecords = new ArrayList<>();
                for (Object item : adapter.getItems()) {
                    if (item instanceof PlaybackRecord) {
                        bookRecords.add((PlaybackRecord) item);
                    }
                }
                List<Track> downloadTracks = TrackConverter.downloadEntitiesToTracks(bookRecords);
                int index = 0;
                for (int i = 0; i < downloadTracks.size(); i++) {
                    if(downloadTracks.get(i).getDataId() == bookId){
                        index = i;
                        break;
                    }
                }
                PlaybackHelper.playTracks(downloadTracks, index, true);
            }
        });

    }

    /**
     * Puts the empty-state status fragment into content_frame. commitAllowingStateLoss lets this
     * run even after the state was saved, where commit would throw.
     */
    public void showEmptyView() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        BaseStatusFragment mErrorFragment = BaseStatusFragment.newInstance(R.layout.fragment_error_download_book_none);
        ft.replace(getContentFrameLayout(), mErrorFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_frame;
    }

    @SuppressLint("MissingPermission")
    private void checkAuthAndPlay(int type, long bookId){
        // Nothing is requested when the fragment is not attached to an activity.
        if(getActivity() == null){
            return;
        }
        // Sends the book id with encrypted longitude and latitude. The request runs on io and the
        // response is handled on the main thread. The activity is checked again there because the
        // fragment may have been detached while the request was in flight.
        QxtRetrofitManager.Companion.getInstance().getServerApi().getBookDetail(bookId, AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()), AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(response -> {
            if (getActivity() == null) {
                return;
            }
            // Only a 200 response with a body and data acts; other codes and errors are ignored.
            // The saved sound id is reset from the book's speakers before the auth check, so the
            // reset happens even when auth info is missing and nothing opens.
            if (response.code() == 200) {
                BookDetailBean bookDetailBean = response.body();
                if (bookDetailBean != null && bookDetailBean.data != null) {
                    AppUtils.resetSavedSoundId(bookDetailBean.data.getAiSpeakers());

                    if (bookDetailBean.data.getAuthInfo() == null) {
                        return;
                    }
                    // A valid auth code opens the book as an offline tap would; otherwise the auth
                    // info goes to VipTools with the activity and nothing plays.
                    if(VipTools.isAuthCodeOk(bookDetailBean.data.getAuthInfo().authCode)){
                        openAudioDetail(type, bookId);
                    }else {
                        VipTools.checkAuthForInfo(getActivity(), bookDetailBean.data.getAuthInfo());
                    }
                }
            }
        }, throwable -> {
        });
    }

    static final View inflateView(MineDownloadBookFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot,
                                  org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
