/*
 * Stores one HTTP exchange as Gson JSON strings tagged with a user ID and an enterprise ID, and
 * rebuilds the OkHttp Request and Retrofit Response from them later. The constructors serialize
 * through Helper, and getRequest and getResponse parse back with the same shared Gson instance.
 * That Gson is built lazily once. It skips blacklisted classes in both directions and supplies
 * RequestBody instances itself. getResponse needs the caller's body type, because the stored JSON
 * holds no generic type information.
 */
package com.ximalaya.kidknowledge.network.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;
import com.ximalaya.kidknowledge.bean.user.UserInfo;

import java.lang.reflect.Type;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 请你确保：
 * 1. 在Cache对象进行gson序列化时不能包含 {@code Certificate.class}类
 * 2. 在新增Cache字段时，请阅读注释中的黑名单
 */
public class Cache<T> {
    @Nullable
    private Long    id              = null;

    @Nullable
    private Long    userId          = null;

    @Nullable
    private Long    enterpriseId    = null;

    @Nullable
    private String  reqJsonStr      = null;

    @Nullable
    private String  resJsonStr      = null;

    public Cache() {}

    public Cache(@NonNull Long userId, @NonNull Long enterpriseId, @NonNull String reqJsonStr, @NonNull String resJsonStr) {
        this.userId         = userId;
        this.enterpriseId   = enterpriseId;
        this.reqJsonStr     = reqJsonStr;
        this.resJsonStr     = resJsonStr;
    }

    /**
     * If Helper fails to serialize either object it returns null, and requireNonNull then throws
     * NullPointerException instead of building a Cache with missing JSON.
     */
    public Cache(@NonNull Long userId, @NonNull Long enterpriseId, @NonNull Request request, @NonNull Response response) {
        this(
                userId, 
                enterpriseId, 
                Objects.requireNonNull(Helper.getRequestJsonStr(request)), 
                Objects.requireNonNull(Helper.getResponseJsonStr(response))
        );
    }

    /**
     * The request is taken from the raw OkHttp response, so it is the request that actually
     * produced this response.
     */
    public Cache(@NonNull Response response, @NonNull UserInfo userInfo) {
        this(
                Long.valueOf(userInfo.uid),
                Long.valueOf(userInfo.enterpriseId),
                response.raw().request(), 
                response
        );
    }
    
    @Nullable
    public Request getRequest(){
        // Returns null when no request JSON was ever stored.
        if(reqJsonStr == null)
            return null;
        
        Request request;
        try{
            // Only JsonParseException is caught and turned into a null result; any other runtime
            // exception from Gson reaches the caller.
            request = Helper.getGsonObject().fromJson(reqJsonStr, Request.class);
        }catch (JsonParseException e){
            e.printStackTrace();
            return null;
        }
        
        return request;
    }

    @Nullable
    public Response<T> getResponse(Type objType){
        if(resJsonStr == null)
            return null;
        
        Response<T> response;
        try{
            // The raw parse uses Response without a type argument, so the body comes back as
            // Gson's generic maps, lists and primitives. It is serialized again and parsed into
            // objType. For example, a body parsed as a map {"a":1} becomes the string {"a":1} and
            // is then read as the caller's class.
            Response responseRaw =
                    Helper.getGsonObject().fromJson(resJsonStr, (Type) Response.class);
            // The rebuilt Response wraps the deserialized raw OkHttp response, and Retrofit's
            // success factory rejects a raw response that is not successful.
            response = Response.success(
                    Helper.getGsonObject().fromJson(
                            Helper.getGsonObject().toJson(responseRaw.body()),
                            objType
                    ),
                    responseRaw.raw()
            );
        }catch (JsonParseException e){
            e.printStackTrace();
            return null;
        }

        return response;
    }
    
    /**
     * The id is never set by the constructors and stays null until setId is called.
     */
    @Nullable
    public Long getId() {
        return id;
    }
    
    public void setId(@Nullable Long id) {
        this.id = id;
    }
    
    @Nullable
    public String getReqJsonStr() {
        return reqJsonStr;
    }
    
    public void setReqJsonStr(@Nullable String reqJsonStr) {
        this.reqJsonStr = reqJsonStr;
    }
    
    @Nullable
    public String getResJsonStr() {
        return resJsonStr;
    }
    
    public void setResJsonStr(@Nullable String resJsonStr) {
        this.resJsonStr = resJsonStr;
    }
    
    @Nullable
    public Long getUserId() {
        return userId;
    }
    
    public void setUserId(@Nullable Long userId) {
        this.userId = userId;
    }
    
    @Nullable
    public Long getEnterpriseId() {
        return enterpriseId;
    }
    
    public void setEnterpriseId(@Nullable Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
    
    
    private static class Helper{

        /**
         * The instance is shared by every Cache and created on the first getGsonObject call.
         */
        @Nullable
        private static Gson gson = null;

        /**
         * 将引用以及其它不可序列化的类放入Gson黑名单
         */
        @NonNull
        private static List<Class<?>> blackList = new ArrayList<>();
        static {
            // contains compares classes exactly, so subclasses of these types are not excluded
            // unless they are added too.
            blackList.add(ResponseBody.class);
            blackList.add(Certificate.class);
        }

        @NonNull
        private static Gson getGsonObject(){
            if(gson == null){
                // The second null check inside the lock stops two threads that both saw null from
                // each building a Gson.
                synchronized (Cache.class) {
                    if(gson == null){

                        ExclusionStrategy strategy = new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                // No field is filtered by itself; exclusion happens only through
                                // the class check below.
                                return false;
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return blackList.contains(clazz);
                            }
                        };

                        gson = new GsonBuilder()
                                .addDeserializationExclusionStrategy(strategy)
                                .addSerializationExclusionStrategy(strategy)
                                .registerTypeAdapter(RequestBody.class, new InstanceCreator<RequestBody>() {
                                    @Override
                                    public RequestBody createInstance(Type type) {
                                        return RequestBody.create(MediaType.parse("json/text"), "");
                                    }
                                })
                                .create();
                    }
                }
            }

            return gson;
        }

        @Nullable
        private static String getRequestJsonStr(@NonNull Request req){
            return getGsonString(req);
        }

        @Nullable
        private static String getResponseJsonStr(@NonNull Response res){
            return getGsonString(res);
        }

        /**
         * Returns null on any failure, which the Request/Response constructor turns into a
         * NullPointerException.
         */
        @Nullable
        private static String getGsonString(@NonNull Object obj){
            String json;

            try{
                // Passing the runtime class makes Gson write the fields of the concrete subclass,
                // not just those of the declared type.
                json = getGsonObject().toJson(obj, obj.getClass());
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }

            return json;
        }
    }
}
