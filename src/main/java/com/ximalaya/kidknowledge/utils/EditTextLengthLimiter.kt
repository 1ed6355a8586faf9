/*
 * Caps the text of an EditText as the user types. As a TextWatcher, afterTextChanged measures the
 * new text and, when it is over limit, writes a truncated copy back and puts the cursor at its
 * end. Measuring uses StringWidthUtils' weighted width when isUniversalCount is true, or the plain
 * character count otherwise. Cutting always goes through StringWidthUtils.truncateToWidth.
 */
package com.ximalaya.kidknowledge.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 编辑字数限制。
 * @param bindedEditText
 * @param limit 编辑字数限制
 * @param isUniversalCount 字符计数
 * - 对英文数字字符采取权重0.5的计数方式
 * - 在构造时传入计数规则，可以实现计数规则形式的转换，即是否使用中英文同计数
 */
open class EditTextLengthLimiter
        constructor(
                var bindedEditText: EditText,
                val limit: Int,
                val isUniversalCount: Boolean = true
        ) : TextWatcher {
    init {
        // Rejects negative limits when the object is built; a limit of zero is allowed.
        if (limit < 0) throw IllegalArgumentException("Limit can not less than 0, current limit is $limit.")
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        s?.toString()?.let { text ->
            getTextLength(text).also { currentLimit ->
                if (currentLimit > limit) {
                    truncateText(text, limit).also {
                        // setText replaces the whole content. If this watcher is attached to
                        // bindedEditText, afterTextChanged runs again on the shortened text.
                        bindedEditText.setText(it)
                        bindedEditText.setSelection(it.length)
                    }
                }
            }
        }
    }

    private fun truncateText(text: String, maxWidth: Int): String {
        return StringWidthUtils.truncateToWidth(text, maxWidth)
    }

    private fun getTextLength(text: String?): Int {
        text ?: return 0
        return with(StringWidthUtils) {
            if (isUniversalCount) {
                getTextWidth(text)
            } else {
                text.length
            }
        }
    }
}
