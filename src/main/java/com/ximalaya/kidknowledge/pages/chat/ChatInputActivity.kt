/*
 * Full-screen input page that hands its typed text back to the caller as an activity result. On
 * every edit the text and a chat-type flag are packed into a fresh Intent and set as the result.
 * The flag is true unless the chat_commit radio button is unchecked. Because the result is
 * refreshed on each change, the page can close at any moment, such as a tap on the surrounding
 * frame, and still return the latest text.
 */
package com.ximalaya.kidknowledge.pages.chat

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.utils.OrientationUtils
import com.ximalaya.kidknowledge.views.LoadingDialogFragment

class ChatInputActivity : AppCompatActivity() {
    private fun showToast(string: String) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val EXTRA_RESULT = "Activity.RESULT"
        const val EXTRA_CHAT_TYPE = "CHAT_TYPE"
        private val TAG = ChatInputActivity::class.qualifiedName
    }

    private val loadingDialogFragment by lazy { LoadingDialogFragment() }
    private val loadingDialogTag = TAG + "TAG.LOADING_DIALOG"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat_input)
        // This orientation fix runs only on API level 26 exactly; every other version skips it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            OrientationUtils.fixOrientation(this)
        }
        //改变窗口大小
        findViewById<RadioButton>(R.id.chat_commit).apply { isChecked = true }

        // Reads the current window attributes, or fresh params if they are null, and widens them
        // to match parent. The params only take effect once they are assigned back to
        // window.attributes.
        val lp = window.attributes ?: WindowManager.LayoutParams()
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp

        //长度超过200字符直接抛弃
        findViewById<EditText>(R.id.content_chat).filters = kotlin.arrayOf(InputFilter.LengthFilter(200))
        // Only afterTextChanged does work. With the 200-character filter above, the returned text
        // is never longer than 200 characters.
        findViewById<EditText>(R.id.content_chat).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                val intent = Intent()
                intent.apply {
                    putExtra(EXTRA_RESULT, editable.toString())
                    //默认聊天
                    putExtra(EXTRA_CHAT_TYPE, true)
                    if (!findViewById<RadioButton>(R.id.chat_commit).isChecked) {
                        putExtra(EXTRA_CHAT_TYPE, false)
                    }
                }
                setResult(RESULT_OK, intent)
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        // Tapping the outer frame closes the page, returning whatever result the last edit set.
        findViewById<FrameLayout>(R.id.content).setOnClickListener {
            finish()
        }
        // Focuses the input field as soon as the page opens.
        findViewById<EditText>(R.id.content_chat).requestFocusFromTouch()

    }

    override fun onPause() {
        super.onPause()
        // Calling this in onPause turns off the transition animation as the page leaves the
        // screen.
        overridePendingTransition(0, 0)
    }

}
