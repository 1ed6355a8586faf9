/*
 * Grading runs on a copy of the domain's IP list, and the sorted copy then replaces the list's
 * contents in place. Unparseable or missing counters count as 0.
 */
package com.sina.util.dnscache.score;

import com.sina.util.dnscache.dnsp.DnsConfig;
import com.ximalaya.util.dnscache.model.DomainModel;
import com.ximalaya.util.dnscache.model.IpModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grades a domain's IPs by the plugins' weights (DnsConfig.*_plugin_num): a short round trip, many successes, few
 * errors and a recent success raise the grade; each part is scaled to 0..1 against the domain's other IPs. The IPs
 * are then ordered best first, which is the order lookups hand them out.
 */
public class ScoreManager implements IScore {
    private static volatile ScoreManager instance;

    private ScoreManager() {
    }

    public static ScoreManager getInstanse() {
        if (instance == null) {
            synchronized (ScoreManager.class) {
                if (instance == null) {
                    instance = new ScoreManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void serverIpScore(DomainModel domainModel) {
        if (domainModel == null || domainModel.ipModelArr == null || domainModel.ipModelArr.isEmpty()) {
            return;
        }
        List<IpModel> ips = new ArrayList<IpModel>(domainModel.ipModelArr);
        // The maxima start at 1, so the divisions below never divide by zero even when every
        // counter is 0.
        long maxRtt = 1, maxSuccess = 1, maxErr = 1, lastSuccess = 1;
        for (IpModel ip : ips) {
            maxRtt = Math.max(maxRtt, number(ip.rtt));
            maxSuccess = Math.max(maxSuccess, number(ip.success_num));
            maxErr = Math.max(maxErr, number(ip.err_num));
            lastSuccess = Math.max(lastSuccess, number(ip.finally_success_time));
        }
        for (IpModel ip : ips) {
            long rtt = number(ip.rtt);
            // The denominator is maxRtt + 1, so even the slowest IP keeps a small positive speed;
            // an IP with no rtt scores 0. With rtt 100 and maxRtt 300, speed = 1 - 100/301 ≈ 0.67.
            float speed = rtt <= 0 ? 0f : 1f - (float) rtt / (maxRtt + 1);
            float success = (float) number(ip.success_num) / maxSuccess;
            float err = 1f - (float) number(ip.err_num) / maxErr;
            float recent = (float) number(ip.finally_success_time) / lastSuccess;
            // With the default weights 30/10/10/10, an IP with speed 0.67, success 5 of a maximum
            // of 10, errors 2 of a maximum of 4 and the latest success time grades 20 + 5 + 5 + 10
            // = 40.
            ip.grade = DnsConfig.speedtest_plugin_num * speed + DnsConfig.successnum_plugin_num * success
                    + DnsConfig.errnum_plugin_num * err + DnsConfig.successtime_plugin_num * recent;
        }
        // Highest grade first; Collections.sort is stable, so IPs with equal grades keep their
        // earlier order.
        Collections.sort(ips, new Comparator<IpModel>() {
            @Override
            public int compare(IpModel a, IpModel b) {
                return Float.compare(b.grade, a.grade);
            }
        });
        domainModel.ipModelArr.clear();
        domainModel.ipModelArr.addAll(ips);
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
