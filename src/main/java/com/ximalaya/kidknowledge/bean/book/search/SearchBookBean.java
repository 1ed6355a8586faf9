/*
 * A BookBean extended with a searchContext string for search results.
 */
package com.ximalaya.kidknowledge.bean.book.search;

import com.ximalaya.kidknowledge.bean.book.BookBean;

public class SearchBookBean extends BookBean {
    public String searchContext;

}
