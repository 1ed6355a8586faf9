/*
 * Shows a full-screen comment editor, reads the target resource and an optional reply target from
 * the launch intent, and posts the typed text to the server. The send button starts an RxJava call
 * on the io scheduler and handles its result on the main thread. On success the activity returns
 * RESULT_OK with the server JSON and finishes; on failure, if still active, it returns
 * RESULT_ERROR and finishes. The submitting flag is shared between the send handler and the
 * keyboard watcher, so hiding the keyboard closes the editor only before a send starts; tapping
 * the content frame always closes it.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.utils.Log
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.easycreatecourse.SoftKeyboardWatcher
import com.ximalaya.kidknowledge.pages.usercomment.reply.CommentInputLauncher
import com.ximalaya.kidknowledge.utils.OrientationUtils
import com.ximalaya.kidknowledge.views.LoadingDialogFragment
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Transparent-style input screen whose outcome reaches the caller only through setResult extras
 * keyed by CommentInputLauncher names.
 */
class CommentInputActivity : AppCompatActivity() {

    /** 正在提交的标记 */
    private var submitting = false

    /**
     * Created lazily once and reused, so repeated sends show the same dialog instance, guarded by
     * isAdded.
     */
    private val loadingDialogFragment: LoadingDialogFragment by lazy {
        LoadingDialogFragment()
    }

    private val loadingTag = "${className}TAG.LOADING_DIALOG"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and only on API level 26 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            OrientationUtils.fixOrientation(this)
        }
        super.onCreate(savedInstanceState)
        Log.d("CommentInputActivity", "onCreate")
        val resourceType =
            ResourceType.getResourceTypeBy(intent.getIntExtra(resourceTypeKey, -1))
        val resourceId = intent.getLongExtra(resourceIdKey, -1)
        // The -1 default is turned into null, so a top-level comment sends null as the reply id
        // and skips all reply extras in the result.
        val commentIdReplyTo = intent.getLongExtra(commentIdReplyToKey, -1).takeIf { it != -1L }
        val usernameReplyTo = intent.getStringExtra(usernameReplyToKey)
        val useridReplyTo: Long? = intent.getLongExtra(useridReplyToKey, -1)
        val commentToShow = intent.getStringExtra(commentToShowKey)
        // Stretches the window to fill the screen in both directions before the layout is
        // inflated.
        window.attributes = (window.attributes ?: WindowManager.LayoutParams()).apply {
            height = WindowManager.LayoutParams.MATCH_PARENT
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
        setContentView(R.layout.activity_user_comment_input)
        val appcompatEditText = findViewById<AppCompatEditText>(R.id.appcompatEditTextInput)
        // Truncates any input, typed or pasted, beyond 200 characters.
        appcompatEditText.filters = arrayOf(InputFilter.LengthFilter(200))
        // Prefilled text gets the cursor at its end; otherwise the hint names the reply target
        // when a username was passed, or falls back to a generic prompt.
        if (commentToShow != null) {
            appcompatEditText.setText(commentToShow)
            appcompatEditText.setSelection(commentToShow.length)
        } else {
            appcompatEditText.hint =
                usernameReplyTo?.let { "回复 $usernameReplyTo:" } ?: "快来写下你的评论吧～"
        }
        // Added after setText, so prefilled text does not fire this watcher and the send button
        // starts in whatever enabled state the layout gives it.
        appcompatEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable) {
                findViewById<TextView>(R.id.send_msg).isEnabled = editable.isNotEmpty()
            }
        })
        findViewById<TextView>(R.id.send_msg).setOnClickListener {
            // Sending needs a resolved resource type and a resource id other than the -1 default;
            // otherwise only a toast is shown.
            if (resourceType != null && resourceId != -1L) {
                val comment =
                    findViewById<AppCompatEditText>(R.id.appcompatEditTextInput).text.toString()
                if (comment.isEmpty()) {
                    Toast.makeText(this, "评论内容为空", Toast.LENGTH_SHORT).show()
                } else {
                    // Showing a fragment that is already added would throw, so a second tap while
                    // loading skips the show.
                    if (!loadingDialogFragment.isAdded) {
                        loadingDialogFragment.show(supportFragmentManager, loadingTag)
                    }
                    // Never reset in this class, so once a send starts, hiding the keyboard no
                    // longer finishes the activity.
                    submitting = true
                    // Passes the numeric type value, the resource id, the text and the reply id,
                    // which is null for a top-level comment.
                    QxtRetrofitManager.getInstance().serverApi.addComment(
                        resourceType.value, resourceId, comment, commentIdReplyTo
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<JsonObject> {
                            override fun accept(jsonObject: JsonObject) {
                                loadingDialogFragment.dismissAllowingStateLoss()
                                val intent = Intent()
                                intent.putExtra(
                                    CommentInputLauncher.getExtraUserCommentJson(),
                                    jsonObject.toString()
                                )
                                // Reply extras are attached only when both the reply comment id
                                // and the username were given; a top-level comment returns just
                                // the JSON.
                                if (commentIdReplyTo != null && usernameReplyTo != null) {
                                    intent.putExtra(CommentInputLauncher.getExtraIsReply(), true)
                                    intent.putExtra(
                                        CommentInputLauncher.getExtraCommentIdReplyTo(),
                                        commentIdReplyTo
                                    )
                                    intent.putExtra(
                                        CommentInputLauncher.getExtraUserIdReplyTo(),
                                        useridReplyTo
                                    )
                                    intent.putExtra(CommentInputLauncher.getExtraCommentContent(), comment)
                                }
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                // If the activity is no longer active the error is dropped
                                // entirely and no result is set.
                                if (BaseActivity.isActive(this@CommentInputActivity)) {
                                    loadingDialogFragment.dismissAllowingStateLoss()
                                    throwable.printStackTrace()
                                    // Error result carries the same reply extras as a success but
                                    // no server JSON.
                                    val intent = buildResultIntent(
                                        commentIdReplyTo, usernameReplyTo, useridReplyTo, comment
                                    )
                                    setResult(RESULT_ERROR, intent)
                                    finish()
                                }
                            }
                        })
                }
            } else {
                showToast("错误的资源类型， 无法提交评论，请退出后重试")
            }
        }
        SoftKeyboardWatcher.watch(this, object : SoftKeyboardWatcher.OnKeyboardChangeListener {
            override fun onKeyboardShown(height: Int) {
                Log.d("CommentInputActivity", "keyBoardShow")
            }

            // Hiding the keyboard before any send cancels the editor by finishing it with no
            // result set.
            override fun onKeyboardHidden(height: Int) {
                if (!submitting) {
                    Log.d("CommentInputActivity", "keyBoardHide--")
                    finish()
                } else {
                    Log.d("CommentInputActivity", "keyBoardHide--submit")
                }
            }
        })
        // Taps on the surrounding frame close the editor even during a submission.
        findViewById<FrameLayout>(R.id.content).setOnClickListener {
            Log.d("CommentInputActivity", "finish--content")
            finish()
        }
        findViewById<AppCompatEditText>(R.id.appcompatEditTextInput).requestFocusFromTouch()
    }

    /**
     * Builds the reply-only extras: when both commentIdReplyTo and usernameReplyTo are non-null it
     * sets the reply flag, ids and text; otherwise the intent is empty.
     */
    private fun buildResultIntent(
        commentIdReplyTo: Long?, usernameReplyTo: String?, useridReplyTo: Long?, comment: String?
    ): Intent {
        val intent = Intent()
        if (commentIdReplyTo != null && usernameReplyTo != null) {
            intent.putExtra(CommentInputLauncher.getExtraIsReply(), true)
            intent.putExtra(CommentInputLauncher.getExtraCommentIdReplyTo(), commentIdReplyTo)
            intent.putExtra(CommentInputLauncher.getExtraUserIdReplyTo(), useridReplyTo)
            intent.putExtra(CommentInputLauncher.getExtraCommentContent(), comment)
        }
        return intent
    }

    private fun showToast(content: String) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        super.onPause()
        // Zero enter and exit animations make the screen vanish without a transition when it
        // pauses.
        overridePendingTransition(0,0)
    }

    /**
     * Every key is prefixed with the qualified class name so these extras are namespaced to this
     * activity; the custom result codes 2 and 3 differ from RESULT_OK (-1) and RESULT_CANCELED
     * (0).
     */
    companion object {
        private val className = CommentInputActivity::class.qualifiedName
        val usernameReplyToKey: String = "$className.EXTRA_KEY_STRING_USERNAME_REPLY_TO"
        val useridReplyToKey: String = "$className.EXTRA_KEY_STRING_USERID_REPLY_TO"
        val commentIdReplyToKey: String = "$className.EXTRA_KEY_LONG_COMMENT_ID_REPLY_TO"
        val rootCommentIdKey: String = "$className.EXTRA_KEY_LONG_ROOT_COMMENT_ID"
        val resourceIdKey: String = "$className.EXTRA_KEY_LONG_RESOURCE_ID"
        val resourceTypeKey: String = "$className.EXTRA_KEY_INT_RESOURCE_TYPE"
        val commentToShowKey: String = "$className.EXTRA_KEY_STRING_COMMENT_TO_SHOW"
        const val RESULT_ERROR = 2
        const val RESULT_DISMISS = 3
    }
}
