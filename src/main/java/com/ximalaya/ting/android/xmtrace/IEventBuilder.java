/*
 * Declares a fluent builder for manual tracking events. One of the as* methods picks the event
 * kind (start-up, page view, page exit, click, button click or slip page) and gives its metaId.
 * The with* methods then add a timestamp, view, module, properties, service id, metaId or prop
 * groups. Every method returns an IEventBuilder, so calls chain in one expression. Which instance
 * is returned, and how the built event is sent, is up to the implementation.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.List;
import java.util.Map;

/**
 * 手动埋点的构建接口（TraceApi.EventBuilder）
 */
public interface IEventBuilder {
    IEventBuilder asStartUp();

    IEventBuilder asStartUp(int fromType);

    IEventBuilder asPageView(int metaId, String pageKey);

    IEventBuilder asPageView(int metaId, String pageKey, Map params);

    IEventBuilder asPageExit(int metaId);

    IEventBuilder asPageExit(int metaId, Map params);

    @Deprecated
    IEventBuilder asPageExitWithPage(int metaId, String pageKey);

    @Deprecated
    IEventBuilder asPageExitWithPage(int metaId, String pageKey, Map params);

    IEventBuilder asClick(int metaId);

    IEventBuilder asClick(int metaId, @Nullable String currModule);

    IEventBuilder asClick(int metaId, @Nullable String currModule, @Nullable Map params);

    IEventBuilder asClickButton(int metaId);

    IEventBuilder asClickButton(int metaId, Map params);

    IEventBuilder asSlipPage(int metaId);

    IEventBuilder asSlipPage(int metaId, Map params);

    IEventBuilder withTimestamp(long timestamp);

    IEventBuilder withView(@NonNull View view);

    IEventBuilder withCurrModule(String currModule);

    IEventBuilder withTimestampProp(String key, long timestamp);

    IEventBuilder withProp(@NonNull String key, String value);

    IEventBuilder withGRes(String resourceName, Map props);

    IEventBuilder withProps(Map props);

    IEventBuilder withUploadAtOnce();

    IEventBuilder withServiceId(String serviceId);

    IEventBuilder withMetaId(int metaId);

    IEventBuilder withPropsM(List<UploadEvent.PropsM> propsM);
}
