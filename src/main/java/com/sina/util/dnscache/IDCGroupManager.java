/*
 * Keeps per-domain DomainDetail records from HTTP DNS data and a table that routes domains to the
 * sh-bs or sh-nh IDC. initIDCGroup draws an IPv6 on/off flag for each domain and reorders its
 * IdcGroup list so one weighted-random pick comes first. Only details left with valid groups are
 * stored. adjustIdc parses a config string into mIdcDomainMap, assigning each listed domain to an
 * IDC by a random draw. processIdc then narrows a domain's groups to the chosen IDC. Public
 * methods synchronize on the instance.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;
import android.util.Log;

import com.sina.util.dnscache.model.DomainDetail;
import com.ximalaya.util.dnscache.model.IdcGroup;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 解析idc节点，管理各个域名的idc分组信息，并且根据权重随机生成新的idc排序规则
 */
public class IDCGroupManager {

    private static final String TAG = "IDCGroupManager";
    private static final String SH_BS = "sh-bs";
    private static final String SH_NH = "sh-nh";

    //http dns 中读取出来的 每个域名的 domain detail， 包含idc分组信息， ipv6开关等
    private ConcurrentHashMap<String, DomainDetail> mDomainDetailMap = new ConcurrentHashMap<>();

    //随机数生成器
    private Random mRandom = new Random();

    //idc调整key: sh-bs(北三) sh-nh(南汇集团) ， value : [域名，域名]  存放的域名集合发生的网络请求会被调整到key对应的idc
    private ConcurrentHashMap<String, List<String>> mIdcDomainMap = new ConcurrentHashMap<>();

    /**
     * The last config string accepted, so a repeated identical string keeps the earlier random
     * assignment instead of redrawing it.
     */
    private String lastIdcStr;

    IDCGroupManager() {
    }

    /**
     * 调整idc策略，
     * 格式: "sh-bs@域名$概率#域名$概率|sh-nh@域名$概率#域名$概率"
     * <p>
     * 北三 测试环境 "sh-bs@all"
     * 汇集团测试环境 "sh-nh@all"
     *
     * @param idcStr idc配置
     */
    public synchronized void adjustIdc(String idcStr) {
        // Null or empty input leaves the current routing table untouched.
        if (TextUtils.isEmpty(idcStr)) {
            return;
        }
        if (idcStr.equals(lastIdcStr)) {//如果idc相同，不做处理
            return;
        }
        // Stored before parsing, so a string that fails to parse is also remembered and skipped
        // next time.
        lastIdcStr = idcStr;
        try {
            // Puts happen only after the whole string is parsed, so if parsing throws, the table
            // stays empty.
            mIdcDomainMap.clear();
            String[] split = idcStr.split("\\|");
            // For "sh-bs@all" there is one part and the text after '@' is "all", so sh-bs maps to
            // ["all"] and every domain is routed there.
            if (split.length == 1 && "all".equals(split[0].substring(split[0].indexOf("@") + 1))) {//当前只使用idc分组处理, 或走汇集团(测试环境)
                if (idcStr.startsWith(SH_BS)) {
                    mIdcDomainMap.put(SH_BS, Collections.singletonList("all"));
                    return;
                }
                if (idcStr.startsWith(SH_NH)) {
                    mIdcDomainMap.put(SH_NH, Collections.singletonList("all"));
                    return;
                }
            }
            //情况比较复杂，需要走概率
            List<String> shbsList = new ArrayList<>();//放走shbs idc的域名集合
            List<String> shnhList = new ArrayList<>();//放走shnh idc的域名集合
            for (String s : split) {//迭代idc配置
                if (s.startsWith(SH_BS)) {
                    String domainPercent = s.substring(s.indexOf("@") + 1);
                    String[] domainPercentArr = domainPercent.split("#");
                    for (String d : domainPercentArr) {
                        String[] domainPercent2 = d.split("\\$");
                        String domain = domainPercent2[0];
                        // A non-numeric percent or a missing '$' throws here; the catch below then
                        // leaves the table empty.
                        int percent = Integer.valueOf(domainPercent2[1]);
                        int r = mRandom.nextInt(100);
                        if (r <= percent) {//若随机数小于等于预设概率值，走sh-bs
                            shbsList.add(domain);
                        } else {//若随机数大于预设概率值，走sh-nh
                            shnhList.add(domain);
                        }
                    }
                } else if (s.startsWith(SH_NH)) {
                    String domainPercent = s.substring(s.indexOf("@") + 1);
                    String[] domainPercentArr = domainPercent.split("#");
                    for (String d : domainPercentArr) {
                        String[] domainPercent2 = d.split("\\$");
                        String domain = domainPercent2[0];
                        int percent = Integer.valueOf(domainPercent2[1]);
                        int r = mRandom.nextInt(100);
                        // Same draw as above with the IDCs swapped: a hit keeps the domain on
                        // sh-nh and a miss moves it to sh-bs.
                        if (r <= percent) {//若随机数小于等于预设概率值，走sh-nh
                            shnhList.add(domain);
                        } else {//若随机数大于预设概率值，走sh-bs
                            shbsList.add(domain);
                        }
                    }
                }
            }

            // After a probability parse both keys are present, and either list may be empty.
            mIdcDomainMap.put(SH_BS, shbsList);
            mIdcDomainMap.put(SH_NH, shnhList);
        } catch (Exception e) {
            //考虑java层异常
            e.printStackTrace();
        }
    }

    //进入黑屋，建议不开ipv6
    public synchronized void notUseDomainDetailIpv6(String httpDnsHostname) {
        if (mDomainDetailMap != null) {
            if (mDomainDetailMap.containsKey(httpDnsHostname)) {
                DomainDetail domainDetail = mDomainDetailMap.get(httpDnsHostname);
                if (domainDetail != null) {
                    // The stored detail is changed in place, so IPv6 stays off for this HTTP DNS
                    // hostname until initIDCGroup stores a new detail for it.
                    domainDetail.IPV6 = 0;
                    LogUtil.log(TAG, "notUseDomainDetailIpv6 host : " + httpDnsHostname);
                }
            }
        }
    }


    /**
     * 获取域名对应的信息
     *
     * @param hostname 域名
     * @return 域名对应的信息，没有时为null
     */
    public synchronized DomainDetail getDomainDetail(String hostname) {
        // Returns the stored object itself, so a caller's changes to it affect the shared record.
        if (mDomainDetailMap != null && mDomainDetailMap.containsKey(hostname)) {
            DomainDetail domainDetail = mDomainDetailMap.get(hostname);
            if (domainDetail != null) {
                return domainDetail;
            }
        }
        return null;
    }


    /**
     * 处理idc节点排序
     *
     * @param domain   要访问的IP对应的域名
     * @param idcGroup 对应域名IP的idc节点数据
     * @return 调整过的idc节点结果
     */
    public synchronized List<IdcGroup> processIdc(String domain, List<IdcGroup> idcGroup) {
        boolean needAdjustIdc = false;
        String targetIdcKey = "";
        // The break exits only the inner loop, so a domain matching lists under both keys ends
        // with whichever key the map iterates last.
        for (Map.Entry<String, List<String>> entry : mIdcDomainMap.entrySet()) {
            List<String> domainList = entry.getValue();
            for (String d : domainList) {
                // The match is a substring test, so "api.example.com" matches an entry
                // "example.com". A list holding "all" matches every domain but is only checked
                // when it has at least one element.
                if (domain.contains(d) || entry.getValue().contains("all")) {//若方法参数(即域名)包含此domain
                    targetIdcKey = entry.getKey();
                    needAdjustIdc = true;
                    break;
                }
            }
        }
        if (!needAdjustIdc || TextUtils.isEmpty(targetIdcKey)) {//当前存放的idc域名调整集合中，无此domain，或者找不到应调整的idc名字，返回原始idc，不作调整
            return idcGroup;
        }
        List<IdcGroup> ret = new ArrayList<>();
        // Keeps only groups whose idcName equals the target key, in their existing order.
        for (IdcGroup i : idcGroup) {
            if (targetIdcKey.equals(i.idcName)) {
                ret.add(i);
            }
        }
        // If no group belongs to the target IDC, the original list is returned unchanged.
        if (ret.size() == 0) {//此domain对应的idc节点下，无目标idc节点，放弃
            return idcGroup;
        } else {
            return ret;
        }
    }

    /**
     * 对应到每个域名的idc 分组信息，根据权重生成每个域名的idc访问顺序规则
     */
    synchronized void initIDCGroup(Map<String, DomainDetail> domainDetailMap) {
        if (domainDetailMap == null) {
            return;
        }
        for (Map.Entry<String, DomainDetail> entry : domainDetailMap.entrySet()) {
            String domain = entry.getKey();
            DomainDetail detail = entry.getValue();
            if (detail == null) {
                continue;
            }
            // IPV6 arrives as a percentage and is replaced by a 0/1 flag. With 30, draws 0 to 29
            // turn IPv6 on, which is 30 in 100.
            int ipv6Percent = detail.IPV6;

            //开不开ipv6
            int rv = mRandom.nextInt(100);

            if (rv < ipv6Percent) {
                detail.IPV6 = 1;//用ipv6
            } else {
                detail.IPV6 = 0;//不用ipv6
            }

            if (!TextUtils.isEmpty(domain) && detail != null) {
                //对idc分组，根据权重，排序
                List<IdcGroup> groups = detail.IDC_GROUP;
                if (groups != null && groups.size() != 0) {
                    // sortIDCGroup reorders the detail's own list. A domain whose groups are
                    // missing or all invalid is not stored, so any earlier entry for it stays.
                    if (sortIDCGroup(domain, groups)) { //如果idcgroup解析ok，存起来，替换已有domain
                        mDomainDetailMap.put(entry.getKey(), detail);
                    }
                }
            }
        }
        logChunked(TAG, "idc group " + mDomainDetailMap.toString());
    }


    /**
     * 根据权重随机排序idc分组，命中的分组放在最前面
     *
     * @param domain 域名
     * @param groups 域名的idc分组
     * @return 是否有有效的分组
     */
    private boolean sortIDCGroup(String domain, List<IdcGroup> groups) {
        //先把domain或bakdomian全为空的group 剔除掉
        Iterator<IdcGroup> iterator = groups.iterator();
        // Drops null groups and groups with neither domain nor backupDomain, changing the caller's
        // list.
        while (iterator.hasNext()) {
            IdcGroup next = iterator.next();
            if (!isValidIDCGroup(next)) {
                iterator.remove();
            }
        }
        if (groups.size() == 0) {
            return false;
        }
        int weightSum = 0;
        // With weights 20, 50, 30 and r = 45, the running sums are 20 (miss) and then 70 (hit).
        // The second group moves to the front and r becomes MAX_VALUE so no later group hits,
        // giving [g2, g1, g3]. If the weights never exceed r, the order is kept.
        int r = mRandom.nextInt(100);
        logChunked(TAG, "sortIDCGroup for domain :" + domain + " random num : " + r);
        List<IdcGroup> weightSortResult = new ArrayList<>();
        for (IdcGroup g : groups) {
            weightSum += g.weight;
            if (r < weightSum) {//命中
                weightSortResult.add(0, g);
                r = Integer.MAX_VALUE;
            } else {
                weightSortResult.add(g);
            }
        }
        for (IdcGroup g : weightSortResult) {
            logChunked(TAG, "sort idc weight  :" + g.weight);
        }
        logChunked(TAG, " ********* ");

        // Written back into the same list so DomainDetail.IDC_GROUP holds the new order.
        groups.clear();
        groups.addAll(weightSortResult);
        return true;
    }

    /**
     * A group counts as valid when at least one of domain or backupDomain is non-empty.
     */
    private boolean isValidIDCGroup(IdcGroup idcGroup) {
        if (idcGroup == null) {
            return false;
        }
        boolean valid = false;
        String domain = idcGroup.domain;
        String bakDomain = idcGroup.backupDomain;
        valid = !TextUtils.isEmpty(domain) ? true : valid;
        valid = !TextUtils.isEmpty(bakDomain) ? true : valid;
        return valid;
    }


    // 分段打印长日志
    private void logChunked(String tag, String string) {
        // Splits text into 3072-character pieces at error level, so 7000 characters are logged as
        // 3072, 3072 and 856.
        if (tag != null && tag.length() != 0 && string != null && string.length() != 0) {
            if ((long) string.length() <= 3072L) {
                Log.e(tag, string);
            } else {
                while (string.length() > 3072) {
                    String substring = string.substring(0, 3072);
                    string = string.substring(3072);
                    Log.e(tag, substring);
                }

                Log.e(tag, string);
            }

        }
    }
}
