/*
 * Keeps, for each page container, the actions it listens for and the receiver bound to each
 * action, and mirrors every change onto LocalBroadcastManager. register adds at most one receiver
 * per action per container, find looks one up and unregister drops one. unregisterAll and release
 * tear a whole page down. All of this state lives in one static map shared by every container.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReceiverRegistry {

    /**
     * Keyed by container; each value is a list of action and receiver pairs in registration order.
     * Map entries themselves are removed only by release.
     */
    private static Map<HybridPageContainer, List<Pair<String, BroadcastReceiver>>> receivers = new HashMap<>();

    public static boolean register(HybridPageContainer container, BroadcastReceiver receiver, String action) {
        List<Pair<String, BroadcastReceiver>> items = receivers.get(container);
        if (items == null) {
            items = new ArrayList<>();
            receivers.put(container, items);
        } else {
            // An action that is already present for this container makes the call return false
            // without registering. For example, a second "login" on the same page leaves the first
            // receiver in place.
            for (Pair<String, BroadcastReceiver> pair : items) {
                if (action.equals(pair.first)) {
                    return false;
                }
            }
        }
        // getInstance resolves to the process-wide manager, so this receiver hears broadcasts sent
        // through any context of the app.
        LocalBroadcastManager.getInstance(container.getActivityContext()).registerReceiver(receiver, new IntentFilter(action));
        items.add(new Pair<>(action, receiver));
        return true;
    }

    public static BroadcastReceiver find(HybridPageContainer container, String action) {
        List<Pair<String, BroadcastReceiver>> items = receivers.get(container);

        if (items != null && !items.isEmpty()) {
            for (Pair<String, BroadcastReceiver> pair : items) {
                if (action.equals(pair.first)) {
                    return pair.second;
                }
            }
        }

        return null;
    }

    public static void unregisterAll(HybridPageContainer container) {
        List<Pair<String, BroadcastReceiver>> items = receivers.get(container);
        if (items != null && !items.isEmpty()) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(container.getActivityContext());
            for (Pair<String, BroadcastReceiver> pair : items) {
                if (pair.second != null) {
                    localBroadcastManager.unregisterReceiver(pair.second);
                }
            }
            // The list is emptied but its map entry stays; release is what removes the entry.
            items.clear();
        }
    }

    public static void unregister(HybridPageContainer container, String action) {
        List<Pair<String, BroadcastReceiver>> items = receivers.get(container);
        Iterator<Pair<String, BroadcastReceiver>> iterator = items.iterator();
        while (iterator.hasNext()) {
            Pair<String, BroadcastReceiver> pair = iterator.next();
            if (action.equals(pair.first)) {
                if (pair.second != null) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(container.getActivityContext());
                    localBroadcastManager.unregisterReceiver(pair.second);
                }
                // Removing through the iterator lets the list change during the loop. break stops
                // at the first match, which is the only one register allows.
                iterator.remove();
                break;
            }
        }
    }

    public static void release(HybridPageContainer container) {
        unregisterAll(container);
        receivers.remove(container);
    }
}
