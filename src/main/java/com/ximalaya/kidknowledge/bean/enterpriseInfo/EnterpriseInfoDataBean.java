/*
 * Data for one enterprise: numeric id, full and short name, logo string and cover list.
 */
package com.ximalaya.kidknowledge.bean.enterpriseInfo;

import java.util.List;

public class EnterpriseInfoDataBean {
    public int enterpriseId;
    public String name;
    public String simpleName;
    public String logo;
    public List<String> covers;
}
