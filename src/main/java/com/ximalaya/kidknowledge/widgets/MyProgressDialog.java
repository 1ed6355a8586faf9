/*
 * A ProgressDialog that shows its own layout in place of the platform one. show() calls
 * super.show, inflates layout_progress_dialog through LayoutInflaterAgent and
 * MyProgressDialogInflateClosure, sets it as the window content and fills in the title and
 * message, with fallbacks when they are empty. showDelayed posts a show on the main looper 500 ms
 * later. dismiss or a user cancel sets cancelled, so a show still waiting is skipped. setTitle and
 * setMessage keep the text, and once the custom view exists they also write it straight to that
 * view.
 */
package com.ximalaya.kidknowledge.widgets;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.lang.invoke.MethodHandles;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class MyProgressDialog extends ProgressDialog {

	/**
	 * Built once in the static initializer and reused for every inflation in show().
	 */
	private static JoinPoint.StaticPart inflateJoinPoint = null;

	private String title;
	private String message;
	private View contentView;

	private Handler handler;
	private Runnable showTask;

	private boolean indeterminate = false;

	/**
	 * Set by dismiss and by the cancel listener, reset by showDelayed, and checked by the pending
	 * show task when it runs.
	 */
	private boolean cancelled = false;

	static {
		initJoinPoints();
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("MyProgressDialog.java", MyProgressDialog.class);
		inflateJoinPoint = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
						"resource:root", "", "android.view.View"), 78);
	}

	public MyProgressDialog(Context context) {
		super(context);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * @see android.app.ProgressDialog#setMessage(java.lang.CharSequence)
	 */
	@Override
	public void setMessage(CharSequence message) {
		// A null message becomes an empty string, so the emptiness checks in show() treat it as
		// absent. Before show() contentView is null and the text is only kept for show() to apply.
		this.message = message == null ? "" : message.toString();
		if (contentView != null) {
			((TextView) contentView.findViewById(R.id.msg_tv))
					.setText(this.message);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title == null ? "" : title.toString();
		if (contentView != null) {
			((TextView) contentView.findViewById(R.id.title_tv))
					.setText(this.title);
		}
	}

	/**
	 * @see android.app.ProgressDialog#show()
	 */
	@SuppressLint("NewApi")
	@Override
	public void show() {
		try {
			try {
				// Installed on each show, so a user cancel also marks the dialog as cancelled.
				setOnCancelListener(cancelListener);
				// The platform show runs before the custom view is inflated and set as the window
				// content below.
				super.show();

				LayoutInflater inflater = LayoutInflater.from(getContext());
				JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
						Conversions.intObject(R.layout.layout_progress_dialog), null);
				LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
				// The order must match the casts in MyProgressDialogInflateClosure.run: dialog,
				// inflater, boxed layout id, null root, join point.
				Object[] state = {this, inflater, Conversions.intObject(R.layout.layout_progress_dialog), null, joinPoint};
				contentView = (View) agent.aroundInflate(
						new MyProgressDialogInflateClosure(state).linkClosureAndJoinPoint(4112));

				getWindow().setContentView(contentView);
				getWindow().setGravity(Gravity.CENTER);

				String t;
				// An empty title becomes "温馨提示" in both branches. When the message is empty as
				// well, the message area shows "加载中...". Otherwise the message is shown as given:
				// a null title with the message "上传" gives the title 温馨提示 and the message 上传.
				if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
					contentView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
					t = TextUtils.isEmpty(title) ? "温馨提示" : title;
					((TextView) contentView.findViewById(R.id.title_tv))
							.setText(t);
					((TextView) contentView.findViewById(R.id.msg_tv))
							.setText("加载中...");
				} else {
					contentView.findViewById(R.id.title_tv).setVisibility(
							View.VISIBLE);
					contentView.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
					t = TextUtils.isEmpty(title) ? "温馨提示" : title;
					((TextView) contentView.findViewById(R.id.title_tv))
							.setText(t);
					((TextView) contentView.findViewById(R.id.msg_tv))
							.setText(message);
				}
				((ProgressBar) contentView.findViewById(R.id.progress_bar))
						.setIndeterminate(indeterminate);

				// Dims whatever is behind the dialog to half strength.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					getWindow().setDimAmount(0.5f);
				}

			} catch (Exception e) {
				// Exceptions thrown while showing are printed and swallowed, so only Errors reach
				// the outer catch and are rethrown unchanged.
				e.printStackTrace();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * The plain inflate that the closure finally calls. The dialog and joinPoint arguments are not
	 * used, and with a null root the view comes back unattached.
	 */
	static final View inflateView(MyProgressDialog dialog, LayoutInflater inflater, int layoutId, ViewGroup root,
								  JoinPoint joinPoint) {
		return inflater.inflate(layoutId, root);
	}

	public void showDelayed() {
		// The lock is the class object, so showDelayed and dismiss calls on every instance run one
		// at a time.
		synchronized (MyProgressDialog.class) {
			// Removes any earlier queued task first, so this dialog has at most one pending show.
			cancelPendingShow();
			cancelled = false;
			showTask = new Runnable() {
				private JoinPoint.StaticPart showJoinPoint = null;

				{
					initJoinPoints();
				}

				private void initJoinPoints() {
					// the lookup class is this anonymous Runnable
					Factory factory = new Factory("MyProgressDialog.java", MethodHandles.lookup().lookupClass());
					showJoinPoint = factory.makeSJP("method-call",
							factory.makeMethodSig("1", "show", "com.ximalaya.kidknowledge.widgets.MyProgressDialog",
									"", "", "", "void"), 125);
				}

				@Override
				public void run() {
					// The flag is read when the task runs, so a dismiss or cancel during the 500
					// ms wait stops the show.
					if (!cancelled) {
						MyProgressDialog dialog = MyProgressDialog.this;
						JoinPoint joinPoint = Factory.makeJP(showJoinPoint, this, dialog);
						try {
							dialog.show();
						} finally {
							// In finally, so the agent's afterShow hook sees the join point even
							// if show throws.
							PluginAgent.aspectOf().afterShow(joinPoint);
						}
					}
				}
			};
			// Both branches give a Handler on the main looper: off the main thread the looper is
			// named explicitly, and on it new Handler() takes the current one.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				this.handler = new Handler(Looper.getMainLooper());
			} else {
				this.handler = new Handler();
			}
			// A dismiss within 500 ms means the dialog never appears.
			handler.postDelayed(showTask, 500);
		}
	}

	/**
	 * 取消一个等待显示的进度对话框
	 */
	private void cancelPendingShow() {
		// Does nothing unless both a handler and a task exist, and clears both after removing the
		// callback.
		if (handler != null && showTask != null) {
			handler.removeCallbacks(showTask);
			handler = null;
			showTask = null;
		}
	}

	@Override
	public void dismiss() {
		synchronized (MyProgressDialog.class) {
			// cancelled is set before the platform dismiss, so a queued show is skipped even if
			// that dismiss throws. Any Exception from super.dismiss is printed and swallowed.
			cancelled = true;
			try {
				super.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void dismissSafely() {
		dismiss();
	}

	private OnCancelListener cancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// A user cancel counts the same as dismiss for a show that is still waiting.
			cancelled = true;
		}
	};

	// rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original throwable is thrown unchanged and the
		// method never returns.
		throw (T) thrown;
	}

}
