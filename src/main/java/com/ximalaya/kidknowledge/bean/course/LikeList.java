/*
 * Groups a total count with one page of user entries. totalCount is stored separately from the
 * size of dataList. UserInfo carries a user's profile, enterprise membership, departments and
 * three VIP records. isAdmin compares adminType with the ADMIN_TYPE_ADMIN constant.
 */
package com.ximalaya.kidknowledge.bean.course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LikeList implements Serializable{

    public int totalCount;
    public List<UserInfo> dataList;

    /**
     * A non-static inner class, so each UserInfo instance is bound to an enclosing LikeList.
     */
    public class UserInfo implements Serializable{
        public static final int ADMIN_TYPE_NORMAL=0;
        public static final int ADMIN_TYPE_ADMIN=1;

        /**
         * True only when adminType is 1. A value of 0, or any other value, gives false.
         */
        public boolean isAdmin(){
            return adminType== ADMIN_TYPE_ADMIN;
        }

        public long uid;
        public String nickname;
        public String avatar;
        public String mobile;
        public int pwdStatus;
        public int openRegGuide;
        public int openMineNewerGuide;
        public int openIndexNewerGuide;
        public String realName;
        public String job;
        public String email;
        public int gender;
        public String remark;
        /**
         * Holds ADMIN_TYPE_NORMAL or ADMIN_TYPE_ADMIN. Being a plain int, it accepts any other
         * value without complaint.
         */
        public int adminType;
        public String token;
        public String enterpriseName;
        public String enterpriseSimpleName;
        public long enterpriseId;
        public List<Enterprise> enterpriseList;
        public ArrayList<Dept> depts;
        public VipInfo vip;
        public VipInfo corpVip;
        public VipInfo selfVip;
        public String homepageH5Url;
        public String empNo;
        public String empName;
        public int isMultiEnterprise;

        class VipInfo{
            public String name;
            public boolean hasTrial;
            public int type;
            public int status;
            public long timeExpire;
        }
        class Enterprise {
            public int enterpriseId;
            public String name;
            public String simpleName;
        }

        class Dept{
            public long deptId;
            public String name;
            public String fullName;
        }
    }

}
