package com.ximalaya.kidknowledge.pages.discover.classes.classlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassBeanV2;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The class list page's data, filled page by page from the classes endpoint at the offset it gives. */
@RunWith(RobolectricTestRunner.class)
public class ClassListDataTest {
    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void nextPageStartsAtTheHeldCountUntilAllClassesAreHeld() {
        Screens.signIn("13800000001", "pass1234");
        ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
        ClassListData data = new ClassListData();
        assertEquals(0, data.getCount());
        assertTrue(data.copyClasses().isEmpty());

        data.setListBean(api.listClassesV2(data.getCount(), 1).blockingGet().getData());
        assertEquals(1, data.getCount());
        assertFalse(data.isAllLoaded());

        data.getListBean().getDataList().addAll(api.listClassesV2(data.getCount(), 1).blockingGet().getData().getDataList());
        assertTrue(data.isAllLoaded());
        List<String> names = new ArrayList<>();
        for (ClassBeanV2 one : data.copyClasses()) names.add(one.getClassName());
        assertEquals(List.of("Spring managers", "Sales onboarding"), names);
    }
}
