/*
 * Wraps a list of g_2 objects, which starts empty rather than null.
 */
package com.ximalaya.util.dnscache.model;

import com.ximalaya.util.dnscache.g_2;

import java.util.ArrayList;
import java.util.List;

public class DomainInfoWrapper {
    public List<g_2> domainInfos = new ArrayList<>();
}
