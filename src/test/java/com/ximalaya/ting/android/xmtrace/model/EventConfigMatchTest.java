/*
 * Parses a JSON config holding two page configs for page "Lesson" and view "LessonPlay" that
 * differ only in the key property datas.kind, then prepares it with initLogicPages. For each kind,
 * click builds a view event whose record carries a page Bundle with that kind, and asks the event
 * to find its config and pack its data. Video must give metaId 12, audio must give 11, and a kind
 * that neither config names leaves trackEvent null.
 */
package com.ximalaya.ting.android.xmtrace.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two configs of one view differ by page parameters: a click takes the one whose parameters the page has, or none. */
@RunWith(RobolectricTestRunner.class)
public class EventConfigMatchTest {

    /**
     * The assertions show the key property datas.kind being matched against the "kind" entry of
     * the page Bundle.
     */
    private static final String CONFIG = "{\"configs\":["
            + "{\"pageId\":\"Lesson\",\"keyProperties\":[{\"name\":\"datas.kind\",\"value\":\"audio\"}],"
            + "\"tracks\":[{\"viewId\":\"LessonPlay\",\"name\":\"playAudio\",\"metaId\":11}]},"
            + "{\"pageId\":\"Lesson\",\"keyProperties\":[{\"name\":\"datas.kind\",\"value\":\"video\"}],"
            + "\"tracks\":[{\"viewId\":\"LessonPlay\",\"name\":\"playVideo\",\"metaId\":12}]}]}";

    @Test
    public void pageParametersChooseTheConfig() {
        ConfigDataModel config = new Gson().fromJson(CONFIG, ConfigDataModel.class).initLogicPages();

        assertEquals(12, click("video", config).metaId);
        assertEquals("playVideo", click("video", config).trackEvent.name);
        assertEquals(11, click("audio", config).metaId);
        // A kind that neither config lists matches no track, so trackEvent stays null; there is no
        // fallback to either config.
        assertNull(click("text", config).trackEvent);
    }

    /**
     * Each call builds a new Bundle, record and event, so the assertions share no state.
     */
    private static Event click(String kind, ConfigDataModel config) {
        Bundle page = new Bundle();
        page.putString("kind", kind);
        ViewTraceUtils.TraceRecord record = new ViewTraceUtils.TraceRecord("LessonPlay", null, null, "Lesson", "/Button[0]", false, null, null);
        // The page Bundle is set on the record, not the event; setWrapViewData then hands the
        // record to the event before matching.
        record.pageBundle = page;
        Event event = Event.createViewEvent(0L, "Lesson", "LessonPlay", null, null, null, new SpecialProperty(), 0, 0L);
        event.setWrapViewData(record);
        event.findViewTraceConfigAndPackData(config);
        return event;
    }
}
