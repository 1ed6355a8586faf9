/*
 * Renders an exam question header: the question's HTML in a WebView, plus a type tag and a score
 * in TextViews, all inflated from one layout into this ConstraintLayout. Setting problemView wraps
 * the HTML in a page that fits images to the view width and clears body margins, then loads it,
 * enables JavaScript and installs a client that sets the page background once loading starts.
 * problemValue keeps the unwrapped HTML, so the getter returns exactly what the caller set.
 */
package com.ximalaya.kidknowledge.views.exam

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

class ProblemTitleView : ConstraintLayout {
    private var problemValue: String ?= null

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attributeSet, defStyleAttr) {
        // Children are attached to this view, so every accessor below finds them by id.
        View.inflate(context, R.layout.layout_exam_problem_title, this)
    }

    var problemView: String?
        get() {
            return problemValue
        }
        set(value) {
            // For a value of "<p>Q1</p>", the loaded page is the style head followed by a
            // margin-free body holding "<p>Q1</p>"; a null value is inserted as the text "null".
            val msg = "<head><style>img{max-width:100%;}</style></head>" + "<body style=\"width: 100%; margin:0;padding:0;\">" + value + "</body>"
            findViewById<WebView>(R.id.title_problem).loadDataWithBaseURL(null, msg, "text/html", "UTF-8", null)
            findViewById<WebView>(R.id.title_problem).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.title_problem).webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // This runs as a javascript: URL, so it depends on JavaScript being enabled
                    // above.
                    findViewById<WebView>(R.id.title_problem).loadUrl("javascript:function getSub(){document.getElementsByTagName('body')[0].style.background='#f5f6f7'};getSub();")
                }
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
            problemValue = value
        }

    var problemTypeView: String?
        get() {
            return findViewById<TextView>(R.id.type_problem).text.toString()
        }
        set(value) {
            // Only these four exact labels change the tag background; the label's text is never
            // set here, and any other value leaves the view unchanged.
            if (value == "单选题") {
                findViewById<TextView>(R.id.type_problem).background = resources.getDrawable(R.drawable.tag_1)
            }else if (value == "多选题") {
                findViewById<TextView>(R.id.type_problem).background = resources.getDrawable(R.drawable.tag_2)
            }else if (value == "判断题") {
                findViewById<TextView>(R.id.type_problem).background = resources.getDrawable(R.drawable.tag_3)
            }else if (value == "简答题") {
                findViewById<TextView>(R.id.type_problem).background = resources.getDrawable(R.drawable.tag_4)
            }
        }

    var problemScoreView: String?
        get() {
            return findViewById<TextView>(R.id.score_problem).text as String?
        }
        set(value) {
            findViewById<TextView>(R.id.score_problem).text = value
        }

}
