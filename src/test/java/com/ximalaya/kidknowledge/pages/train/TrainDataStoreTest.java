package com.ximalaya.kidknowledge.pages.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.train.examlist.Exam;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The task page's exam list kept by its data store, page by page from the exam task endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TrainDataStoreTest {
    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static List<Long> ids(List<Object> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items.subList(1, items.size())) ids.add(((Exam) item).getExamId());
        return ids;
    }

    @Test
    public void examPagesAppendAndAnOpenedExamIsDroppedOrMarked() {
        Screens.signIn("13800000001", "pass1234");
        ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
        TrainDataStore store = new TrainDataStore();
        store.setExamList(api.listExamTasks(0, 0, 1).blockingGet().getData().toExamList(0, 2));
        List<Object> first = store.loadExamItems();
        assertSame(store.getExamList(), first.get(0));
        assertEquals(List.of(601L), ids(first));

        store.appendExamList(api.listExamTasks(0, 1, 1).blockingGet(), 0);
        assertEquals(List.of(601L, 602L), ids(store.loadExamItems()));

        store.updateExamItem(602, 5, 77);
        Exam marked = (Exam) store.loadExamItems().get(2);
        assertEquals(Integer.valueOf(5), marked.getUserExamResult());
        assertEquals(Long.valueOf(77), marked.getUserExamId());

        store.removeExamItem(601);
        assertEquals(List.of(602L), ids(store.loadExamItems()));

        store.clearExamList(0);
        assertEquals(0, store.loadExamItems().size());
        assertNull(store.getExamList());
    }
}
