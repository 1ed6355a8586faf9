package com.ximalaya.util.dnscache.model;

/**
 * One address of a DomainModel, with what the speed tests and the score learned about it. The counters and times are
 * text, as the cache stores them; grade is the score ScoreManager gave it (higher is better).
 */
public class IpModel {
    public String ip = "";
    public int port = 80;
    public String ttl = "0";
    public String rtt = "0";
    public String success_num = "0";
    public String err_num = "0";
    public String finally_success_time = "0";
    public String finally_fail_time = "0";
    public float grade;

    @Override
    public String toString() {
        return "ip = " + ip + " port = " + port + " ttl = " + ttl + " rtt = " + rtt + " success_num = " + success_num
                + " err_num = " + err_num + " grade = " + grade + "\n";
    }
}
