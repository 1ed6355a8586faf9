/*
 * Empty marker class; one instance always ends the study list's rows.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

public class FooterItem {
}
