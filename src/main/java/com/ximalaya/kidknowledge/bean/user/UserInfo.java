package com.ximalaya.kidknowledge.bean.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息的bean
 */

public class UserInfo implements Serializable {

    /**
     * 非管理
     */
    public static final int ADMIN_TYPE_NORMAL = 0;
    /**
     * 管理员
     */
    public static final int ADMIN_TYPE_ADMIN = 1;
    /**
     * 登录本app时获取的token
     */
    public String token;
    /**
     * 用户id
     */
    public long uid;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 用户头像
     */
    public String avatar;
    /**
     * 性别，1:男; 2:女
     */
    public int gender;
    /**
     * 用户身份
     * { OrdinaryEmp(“普通员工”),  //系统员工
     * HrAdmin(“人力管理员”),  //人力管理员
     * PlatformAdmin(“平台管理员”),  //平台管理员
     * TrainAdmin(“培训管理员”), //培训管理员
     * ReportExtension(“数据推广员”) //ROLE9
     */
    public int role;
    /**
     * 选择角色，只需要保存在本地，作为用户选择角色后面的取值
     * 在普通员工的情况下是取字段role的值，其他的情况是取该字段的值
     * { OrdinaryEmp(“普通员工”),  //系统员工
     * HrAdmin(“人力管理员”),  //人力管理员
     * PlatformAdmin(“平台管理员”),  //平台管理员
     * TrainAdmin(“培训管理员”), //培训管理员
     * ReportExtension(“数据推广员”) //ROLE9
     */
    public String categoryId;
    /**
     * 手机号码（唯一）
     */
    public String mobile;
    /**
     * email
     */
    public String email;
    /**
     * 员工号
     */
    public String empNo;
    /**
     * 员工姓名
     */
    public String empName;
    /**
     * 私通道
     */
    public String channel;
    /**
     * 0 无密码 , 1可设置密码 ， 2不设置密码
     */
    public int pwdStatus;

    /**
     * 当前用户所属的企业id
     */
    public long enterpriseId;
    /**
     * 当前用户所属的企业名称
     */
    public String enterpriseName;
    /**
     * 用户所属的多个企业的简称
     * 以顿号隔开，最多显示两个简称
     */
    public String enterpriseSimpleName;
    /**
     * 多企业标记
     * 1 标识 为多企业用户;无此字段 ,0: 为单企业用户
     */
    public int isMultiEnterprise;

    /**
     * 职位
     */
    public String job;
    /**
     * 行业
     */
    public String industry;

    /**
     * Dept must stay Serializable, because UserInfo is Serializable and holds these lists.
     */
    public ArrayList<Dept> depts;

    /**
     * Declared as List, so serialization succeeds only when the runtime list class is
     * Serializable.
     */
    public List<Enterprise> enterpriseList;

    /**
     * Serializing UserInfo also requires Partner to be Serializable.
     */
    public ArrayList<Partner> partners;

    /**
     * Compared against ADMIN_TYPE_ADMIN by isAdmin; zero by default when absent.
     */
    public int adminType;

    /**
     * 新手引导标识
     * 0 未显示过；1 已经显示过
     */
    public int openMineNewerGuide;
    public int openIndexNewerGuide;
    /**
     * 注册引导标识
     * 0 打开；1 关闭
     */
    public int openRegGuide;
    /**
     * 他人主页 h5 url
     */
    public String homepageH5Url;
    /**
     * 会员信息
     */
    public VipInfo vip;
    /**
     * 公司会员信息
     */
    public VipInfo corpVip;
    /**
     * 教师会员信息
     */
    public VipInfo selfVip;

    /**
     * 备注信息
     */
    public String remark;

    /**
     * Getter and setter share the list reference; no copy is made.
     */
    public ArrayList<Partner> getPartners() {
        return partners;
    }

    public void setPartners(ArrayList<Partner> partners) {
        this.partners = partners;
    }

    /**
     * True only for exactly 1; any other value, such as 2, means not admin.
     */
    public boolean isAdmin() {
        return adminType == ADMIN_TYPE_ADMIN;
    }

    public static class Dept implements Serializable {
        /**
         * 部门 ID
         */
        public long deptId;
        /**
         * 部门 名称
         */
        public String name;
        /**
         * 部门 全称
         */
        public String fullName;
    }

    /**
     * This enterpriseId is int, while UserInfo.enterpriseId is long; widen, don't narrow, when
     * comparing.
     */
    public static class Enterprise implements Serializable {
        /**
         * 企业id
         */
        public int enterpriseId;
        /**
         * 企业名称
         */
        public String name;
        /**
         * 企业简称
         */
        public String simpleName;
    }

    /**
     * Shared by vip, corpVip and selfVip; each may be null when unset.
     */
    public static class VipInfo implements Serializable {
        /**
         * 会员到期时间戳
         */
        public long timeExpire;
        /**
         * 会员类型
         * 0：试用，1 开通
         */
        public int type;
        /**
         * 用户会员状态
         * 0.过期 1.未生效 2.已生效
         */
        public int status;
        /**
         * 是否试用过
         */
        public boolean hasTrial;
        /**
         * 会员名称
         */
        public String name;
    }

    /**
     * A third-party account bound to this user (e.g. WeChat), shown by its nickname.
     */
    public static class Partner implements Serializable {
        public int type;
        public String appId;
        public String partnerNickname;
    }
}
