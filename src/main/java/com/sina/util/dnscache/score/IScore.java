package com.sina.util.dnscache.score;

import com.ximalaya.util.dnscache.model.DomainModel;

public interface IScore {
    /** Grades each IP of the domain and puts the best first. */
    void serverIpScore(DomainModel domainModel);
}
