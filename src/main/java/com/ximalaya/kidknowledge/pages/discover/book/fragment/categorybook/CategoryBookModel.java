/*
 * Holds the category being shown and the last first-page result; clearListBooks drops that result
 * before each reload.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook;

import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean;
import com.ximalaya.kidknowledge.bean.category.BookCategory;

public class CategoryBookModel {
	
	public BookCategory category;
	public ListBooksBean listBooks;
	
	public void clearListBooks() {
		listBooks = null;
	}
	
}
