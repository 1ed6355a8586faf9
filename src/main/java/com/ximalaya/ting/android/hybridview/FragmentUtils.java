/*
 * Holds a fragment liveness check and the callback and host interfaces shared between a hosting
 * fragment and its hybrid view. isFragmentActive should be checked before touching the fragment's
 * activity. HybridHost lets hybrid code load URLs, drive the title bar, manage lifecycle
 * listeners, run JavaScript and call native actions either synchronously or through a
 * ResultCallback.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.hybridview.view.TitleBarApi;

import java.util.Set;

import org.json.JSONObject;

public class FragmentUtils implements HybridMarker {

	
	/**
	 * A fragment action to detect whether normal
	 *
	 * @param fragment target fragment
	 * @return whether the fragment and its activity are still usable
	 */
	public static boolean isFragmentActive(Fragment fragment) {
		// Any one of these makes the fragment unusable: it is null, it is being removed, it has no
		// activity, or its activity is finishing or restricted.
		if(fragment == null || fragment.isRemoving() || fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isRestricted()) {
			return false;
		}
		// Activity.isDestroyed exists only from API 17, so older devices skip this check and rely
		// on the checks above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				if (fragment.getActivity().isDestroyed()) {
					return false;
				}
			} catch(Throwable t) {
				// A failure while reading the destroyed state is logged and the fragment is still
				// reported as active.
				t.printStackTrace();
			}
		}
		return true;
	}
	
	public interface ResultCallback extends HybridMarker {
		
		public void onResult(NativeResponse response);
		
	}
	
	public interface EventCallback extends HybridMarker {
		
		public void onEvent(Class<?> cls, int event, JSONObject extra, Object... args);
		
	}
	
	/**
	 * Operations a hosting fragment exposes to hybrid code. callAction has two forms: one returns
	 * a NativeResponse directly, and the other delivers it later through a ResultCallback.
	 */
	public interface HybridHost extends HybridMarker {
		
		public void loadUrl(String url);
		
		public void setTitleVisible(boolean visible);
		
		public void finish();

		public void setJsReady(boolean ready);
		
		public TitleBarApi getTitleView();
		
		public Set<LifecycleListener> getLifeCycleListeners();

		public void addLifeCycleListener(LifecycleListener listener);
		
		public void removeLifeCycleListener(LifecycleListener listener);
		
		public void startActivityForResult(Intent intent, HybridPageContainer.ActionResultHandler handler);
		
		public NativeResponse handleIntent(Intent intent);
		
		public boolean callJs(boolean success, String exp);
		
		public boolean onBackPressed(boolean notify);
		
		public NativeResponse callAction(String action, JSONObject args);

		public void callAction(String action, JSONObject argsJson, ResultCallback callback);
		
		public View getContentView();
	}
}
