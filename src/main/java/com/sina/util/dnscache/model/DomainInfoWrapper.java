/*
 * Wraps a list of DomainInfo objects, starting empty, in a single object.
 */
package com.sina.util.dnscache.model;

import com.sina.util.dnscache.DomainInfo;

import java.util.ArrayList;
import java.util.List;

public class DomainInfoWrapper {
    public List<DomainInfo> domainInfos = new ArrayList<>();
}
