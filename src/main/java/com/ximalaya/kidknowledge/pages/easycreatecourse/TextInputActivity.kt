/*
 * A one-line text entry screen that opens with focus on its input and hands typed text back to
 * other screens through a local broadcast. A caller first registers a callback with addReceiver;
 * pressing Enter broadcasts the input's text once and closes the screen. The screen also closes on
 * Back or when the soft keyboard is reported hidden. Text still in the input on destroy is kept in
 * the companion's shared pendingText and put back, cursor at the end, on the next onCreate.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ximalaya.kidknowledge.R

class TextInputActivity : AppCompatActivity(), View.OnKeyListener {
    companion object {
        /**
         * Class.toString() prefixes "class ", so the action reads "class <full class
         * name>.ACTION_COMMIT_TEXT_INPUT"; sender and receiver both use this value, so they match.
         */
        val actionCommitTextInput = TextInputActivity::class.java.toString() +  ".ACTION_COMMIT_TEXT_INPUT"
        val extraText = TextInputActivity::class.java.toString() +  ".EXTRA_TEXT"
        // Text left in the input when the screen closed, restored on the next launch
        private var pendingText: String? = null
        /**
         * Registers on the caller's LocalBroadcastManager and returns the receiver, which the
         * caller must later unregister. The callback gets null when the extra is absent.
         */
        fun addReceiver(act: Activity, function: ((text: String?) -> Unit)?): BroadcastReceiver {
            var receive: BroadcastReceiver =  object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val text = intent?.getStringExtra(extraText)
                    function?.invoke(text)
                }
            }
            val intentFilter = IntentFilter(actionCommitTextInput)
            LocalBroadcastManager.getInstance(act).registerReceiver(receive, intentFilter)
            return receive
        }

        fun setPendingText(text: String) {
            pendingText = text
        }

        fun clearPendingText() {
            pendingText = null
        }
    }
    /**
     * Closes the screen as soon as the keyboard is reported hidden, so dismissing the keyboard
     * acts like cancelling.
     */
    inner class FinishCallback : SoftKeyboardWatcher.OnKeyboardChangeListener {
        override fun onKeyboardShown(keyboardHeight: Int) {
        }

        override fun onKeyboardHidden(keyboardHeight: Int) {
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.easy_create_course_fragment_text_input)
        findViewById<AppCompatEditText>(R.id.appCompatEditTextInput).setOnKeyListener(this)
        findViewById<AppCompatEditText>(R.id.appCompatEditTextInput).requestFocusFromTouch()
        pendingText?.let {
            findViewById<AppCompatEditText>(R.id.appCompatEditTextInput).setText(it)
            findViewById<AppCompatEditText>(R.id.appCompatEditTextInput).setSelection(it.length)
        }
        SoftKeyboardWatcher.watch(this@TextInputActivity, FinishCallback())
    }

    private fun sendTextInput(text: String) {
        var intent = Intent(actionCommitTextInput)
        intent.putExtra(extraText, text)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, so after a successful submit (which empties the input) the kept
        // text is an empty string, not the earlier input.
        findViewById<AppCompatEditText>(R.id.appCompatEditTextInput).text?.toString()?.let {
            setPendingText(it)
        }
    }

    /**
     * The key listener receives both the down and up events of one Enter press; this flag lets
     * only the first one send.
     */
    var submitted = false
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                if (submitted) {
                    return true
                }
                submitted = true
                val text = findViewById<AppCompatEditText>(R.id.appCompatEditTextInput).text?.toString()
                if (text == null) {
                    Toast.makeText(this, "提交的内容为空", Toast.LENGTH_SHORT).show()
                } else {
                    sendTextInput(text)
                    // Emptied before finish() so onDestroy does not keep the text just submitted
                    // as pending.
                    findViewById<AppCompatEditText>(R.id.appCompatEditTextInput)?.setText(null)
                    finish()
                }
                return true
            }

            KeyEvent.KEYCODE_BACK -> {
                finish()
                return true
            }
        }

        return false
    }
}
