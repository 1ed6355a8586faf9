/*
 * Measures text by a display width in which each character counted as Chinese weighs 1 and every
 * other character weighs one half, and cuts text to fit a given width. getTextWidth builds on
 * countCharTypes, which sorts characters with isChineseChar. truncateToWidth calls getTextWidth
 * again on ever longer prefixes. formatFileSize turns a byte count into a short size label.
 */
package com.ximalaya.kidknowledge.utils

object StringWidthUtils {
    /**
     * 返回一个字符串在视图中的文本宽度。
     * 此方法提供文本宽度的度量，可通过 **truncateToWidth()** 对一段文本按视图大小截取。
     */
    fun getTextWidth(string: String): Int = countCharTypes(string).let {
        // Integer division drops a leftover half: "中文ab1" has 2 Chinese and 3 other characters, so
        // its width is 2 + 3/2 = 3.
        it.getChineseCount() + (it.getNonChineseCount() / 2)
    }

    /**
     * 将一段文本按照指定视图大小截取并返回。
     */
    fun truncateToWidth(string: String, width: Int): String {
        // Text already within width is returned unchanged.
        getTextWidth(string).takeIf {
            it <= width
        }?.let {
            return string
        }
        string.length.let {
            // A prefix of at most width characters can never exceed width, so the scan starts with
            // the first width+1 characters.
            if (width <= it) {
                var pos = width
                // Grows the prefix until its width first exceeds width, then steps back one
                // character. For "abcdef" and width 2, the prefixes abc, abcd and abcde measure 1,
                // 2 and 2, and abcdef measures 3, so "abcde" is returned.
                while(getTextWidth(string.slice(IntRange(0, pos))) < width + 1){
                    pos++
                    if (pos == it) return string
                }
                return string.slice(IntRange(0, --pos))
            } else {
                // 预判淘汰
                return string
            }
        }
    }

    fun countCharTypes(string: String): CharCountResult {
        val chineseChars = countChineseChars(string)
        val nonChineseChars =  countNonChineseChars(string)
        return CharCountResult(chineseChars, nonChineseChars)
    }

    fun countChineseChars(string: String): Int = string
        .toCharArray()
        .count {
            isChineseChar(it)
        }

    fun countNonChineseChars(string: String): Int = string
        .toCharArray()
        .count {
            !isChineseChar(it)
        }

    /**
     * Counts as Chinese any character from the CJK ideograph blocks listed here, and also from
     * general punctuation, CJK symbols and punctuation, and halfwidth/fullwidth forms, so a
     * fullwidth comma weighs 1.
     */
    fun isChineseChar(cChar: Char): Boolean =
        Character.UnicodeBlock.of(cChar).let { unicodeBlock ->
            unicodeBlock === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || unicodeBlock === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || unicodeBlock === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || unicodeBlock === Character.UnicodeBlock.GENERAL_PUNCTUATION
                    || unicodeBlock === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || unicodeBlock === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
        }

    class CharCountResult(private val numberOfChineseCharacter: Int, private val numberOfUnchineseCharacter: Int) {
        fun getChineseCount(): Int = numberOfChineseCharacter

        fun getNonChineseCount(): Int = numberOfUnchineseCharacter
    }

    fun formatFileSize(fileSize:Int) : String {
        var size = ""
        val bytesPerKb = 1024F
        val fileSizeInMb = fileSize / bytesPerKb
        val fileSizeInGb = fileSizeInMb / bytesPerKb
        val factor = fileSizeInMb % bytesPerKb
        // Divides by 1024 once and twice. 1048576 gives 1.00M because the twice-divided value
        // exceeds 0.01. 2048 gives 2.00KB from the once-divided value, and 0 gives a single space.
        if (fileSizeInGb > 0.01) {
            val sizeInM = String.format("%.2f", fileSizeInGb)
            size = sizeInM + "M"
        } else if (factor > 0) {
            val sizeInK = String.format("%.2f", factor)
            size = sizeInK + "KB"
        } else {
            size = " "
        }
        return size
    }

}
