/*
 * Holds the recommend page's module data in one nullable field per module. It also parses the
 * class module response by hand from Gson's JSON tree. parseClassModule reads the status fields,
 * builds the class bean with its mixed course and book contents, and wraps them in a
 * ClassModuleBaseBean that carries the response metadata. clear resets every module field to null.
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.bean.ListSlides.ListSlidesBean;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseListBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.RecommendCourseBean;
import com.ximalaya.kidknowledge.bean.module.book.ListBookModule;
import com.ximalaya.kidknowledge.bean.module.classmoudle.ClassBean;
import com.ximalaya.kidknowledge.bean.module.classmoudle.ClassContentBean;
import com.ximalaya.kidknowledge.bean.module.classmoudle.ClassModuleBaseBean;
import com.ximalaya.kidknowledge.bean.module.classmoudle.ClassModuleBean;
import com.ximalaya.kidknowledge.bean.module.course.ListCourseModule;
import com.ximalaya.kidknowledge.bean.module.freecourse.FreeCourseModuleBean;
import com.ximalaya.kidknowledge.bean.module.party.PartyBaseBean;
import com.ximalaya.kidknowledge.bean.module.special.RecListBean;
import com.ximalaya.kidknowledge.bean.module.youxiang.YouxiangBaseBean;
import com.ximalaya.kidknowledge.bean.recommend.Specials;

import java.util.ArrayList;
import java.util.List;

public class RecommendDataHolder {
    /**
     * Public mutable fields that callers fill and read directly. Any of them may be null, and
     * clear sets all nine back to null.
     */
    public ListSlidesBean slides ;
    public AdvertiseListBean advertise ;
    public ListCourseModule courses;
    public ListBookModule books;
    public FreeCourseModuleBean freeCourses; // 限时免费
    public RecListBean recList;
    @Nullable
    public YouxiangBaseBean youxiang;//有响
    @Nullable
    public PartyBaseBean party;//亲子派对
    @Nullable
    public Specials specials; //广播推荐


    @NonNull
    public ClassModuleBaseBean parseClassModule(JsonObject jsonObject, Gson gson) {

        // A missing "ret" member makes get return null, and this line throws. A non-zero ret
        // returns a bean with a null module and none of msg, traceId or timestamp copied.
        int ret = jsonObject.get("ret").getAsInt();
        if(ret != 0) {
            return new ClassModuleBaseBean(null);
        }

        // When ret is 0, msg, traceId and timestamp must all be present, since each is read with a
        // getAs call.
        String msg = jsonObject.get("msg").getAsString();
        String traceId = jsonObject.get("traceId").getAsString();
        long timestamp = jsonObject.get("timestamp").getAsLong();

        ClassModuleBean moduleBean = null ;

        JsonElement dataElement = jsonObject.get("data");


        // Only an absent "data" member leaves moduleBean null. A JSON null value is a JsonNull, on
        // which getAsJsonObject throws.
        if(dataElement != null) {
            JsonObject dataObject = dataElement.getAsJsonObject();
            String classTitle = dataObject.get("title").getAsString();
            // The class fields sit one level deeper, under data.data, while the module title sits
            // under data.title.
            JsonObject classBeanJson = dataObject.get("data").getAsJsonObject();
            long classId = classBeanJson.get("classId").getAsLong();
            String classCode = classBeanJson.get("classCode").getAsString();
            String className = classBeanJson.get("className").getAsString();
            int studentCount = classBeanJson.get("studentCount").getAsInt();
            String intro = classBeanJson.get("intro").getAsString();
            String cover = classBeanJson.get("cover").getAsString();

            JsonArray contents = classBeanJson.get("contents").getAsJsonArray() ;
            List<ClassContentBean> contentBeans = new ArrayList<>(contents.size()) ;
            // Order is kept and unknown types are skipped. Example: contents of types 1, 3, 2 give
            // two content beans, a course and then a book.
            for(JsonElement element : contents) {
                JsonObject object = element.getAsJsonObject() ;
                int type = object.get("type").getAsInt() ;
                // Gson converts the item into a RecommendCourseBean or a BookBean, depending on
                // the type.
                JsonObject item = object.getAsJsonObject("item") ;
                switch (type) {
                    case 1: // course
                        RecommendCourseBean course = gson.fromJson(item, RecommendCourseBean.class);
                        contentBeans.add(new ClassContentBean(1,course));
                        break ;
                    case 2: // book
                        BookBean book = gson.fromJson(item, BookBean.class);
                        contentBeans.add(new ClassContentBean(2,book));
                        break ;
                    default:
                        break ;
                }
            }
            ClassBean classBean = new ClassBean(classId,classCode,className,studentCount,intro,cover,contentBeans) ;
            moduleBean = new ClassModuleBean(classTitle,classBean) ;
        }

        // On this path the metadata is set after construction, with moduleBean possibly null.
        ClassModuleBaseBean baseBean = new ClassModuleBaseBean(moduleBean) ;
        baseBean.ret = ret ;
        baseBean.msg = msg ;
        baseBean.traceId = traceId ;
        baseBean.timestamp = timestamp ;
        return baseBean ;
    }

    /**
     * parseClassModule keeps no state in the holder, so these nine fields are all there is to
     * reset.
     */
    public void clear() {
        slides = null ;
        advertise = null ;
        courses= null ;
        books = null ;
        freeCourses = null ;
        recList = null ;
        youxiang = null ;
        party = null ;
        specials = null ;
    }
}
