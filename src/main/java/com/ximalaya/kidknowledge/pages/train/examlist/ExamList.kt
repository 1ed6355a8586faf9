package com.ximalaya.kidknowledge.pages.train.examlist

class ExamList (
		var totalCount: Int? = null,
		var list: List<Exam>? = null
) {
	// false only when fewer items are present than the total count
	fun isValid(): Boolean {
		// A missing or zero count, or a missing or empty list, counts as valid.
		return if (totalCount != null && totalCount!! > 0 && list != null && list!!.size > 0) {
			totalCount!! <= list!!.size
		} else {
			true
		}
	}
}
