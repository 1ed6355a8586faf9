/*
 * A book record read from API answers and turned back into JSON with JsonHelper's shared Gson,
 * tagged "book". Most fields are public and read directly; hasAIText and aiSpeakers are private
 * and reached only through getters. getDownloadUrl prefers playUrlAac24 and falls back to
 * playUrlAac64.
 */
package com.ximalaya.kidknowledge.bean.book;

import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.common.AuthInfo;
import com.ximalaya.kidknowledge.bean.course.PraiseList;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import java.util.ArrayList;

/**
 * A book (audio reading) as lists, details, records and the player carry it.
 */
public class BookBean implements IContentBean {
    public long bookId;
    public long lessonId;
    public String title;
    public String subTitle;
    public String author;
    public String lecturer;
    public String content;
    public String cover;
    public String smallCover;
    public String midCover;
    public String bigCover;
    public String playUrlAac24;
    public String playUrlAac64;
    public int duration;
    public int downloadSize;
    public long playCount;
    public int words;
    public int totalCount;
    public double progress;
    public int maxPlayLoc;
    public int lastPlayLoc;
    /** 1 when the book is new (the list shows its "new" mark). */
    public int isNew;
    /** 1 when the user subscribes the book list this book is shown in. */
    public int subStudylist;
    public long recordTime;
    public int isVip;
    public int isFree;
    public int shelfStatus;
    public boolean antiCheat;
    public boolean favorRel;
    public boolean liked;
    public PraiseList likeUsers;
    public AuthInfo authInfo;
    private boolean hasAIText;
    private ArrayList<SoundFilterBean> aiSpeakers;

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public boolean isHasAIText() {
        return hasAIText;
    }

    public ArrayList<SoundFilterBean> getAiSpeakers() {
        return aiSpeakers;
    }

    public String getDownloadUrl() {
        // An empty playUrlAac24 counts as missing and falls through to playUrlAac64.
        if (playUrlAac24 != null && !playUrlAac24.isEmpty()) {
            return playUrlAac24;
        }
        // Never returns null: with playUrlAac24 "" and playUrlAac64 null, the result is "".
        return playUrlAac64 != null ? playUrlAac64 : "";
    }

    public String getCoverUrl() {
        return cover;
    }

    @Override
    public String json() {
        // Gson writes every non-transient field, private ones included, under whatever settings
        // the shared instance carries.
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String type() {
        // The tag that goes with json() so a reader knows how to parse it back.
        return "book";
    }
}
