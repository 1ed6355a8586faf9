/*
 * Holds the named commands of one JS service and routes calls to them by name. Commands are
 * registered either as instances or as classes. A class is instantiated with its no-argument
 * constructor on first lookup and then cached. A missing or failing command makes dispatch do
 * nothing, while the JsCmdArgs overload with null arguments answers with a fail response.
 */
package com.ximalaya.ting.android.hybridview.plugin;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridMarker;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;

import org.json.JSONObject;

public class JsService implements HybridMarker{
	protected String name;

	private static final String DEFAULT_NAME = "a";
	
	public static final String KEY_SERVICE = "service";
	public static final String KEY_VERSION = "version";
	public static final String KEY_ACTION = "action";
	public static final String KEY_CMD = "cmd";
	public static final String KEY_KEY = "key";
	public static final String KEY_ARGS = "args";
	public static final String KEY_API_VERSION = "apiVersion";

	private ArrayMap<String, JsCommand> commands = new ArrayMap<>();
	private ArrayMap<String, Class<? extends JsCommand>> commandClasses = new ArrayMap<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addCommand(String version, JsCommand command) {
		// The first argument is the key that getCommand looks up later. A second put with the same
		// key replaces the command.
		commands.put(version, command);
	}

	public void registerCommandClass(String version, Class<? extends JsCommand> commandClass) {
		commandClasses.put(version, commandClass);
		// Removing any cached instance makes the next getCommand build the newly registered class.
		commands.remove(version);
	}

	public void putCommand(String key, JsCommand command) {
		// putCommand and addVersionedCommand both end here, so overriding addCommand catches all
		// three paths.
		addCommand(key, command);
	}

	public void addVersionedCommand(String key, JsCommand command, String version) {
		putCommand(key, command);
	}

	public void dispatch(HybridContext context, String cmd, JSONObject jsonObject, String key, Callback2 callback) {
		JsCommand command = getCommand(cmd);
		if (command != null) {
			command.handle(context, jsonObject, callback, key);
		}
	}

	public JsCommand getCommand(String name) {
		JsCommand command = null;
		try {
			command = commands.get(name);
			if (command == null && commandClasses.containsKey(name)) {
				// newInstance needs an accessible no-argument constructor. If it fails, the
				// exception is printed, null is returned and nothing is cached, so the next lookup
				// tries again.
				command = commandClasses.get(name).newInstance();
				commands.put(name, command);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return command;
	}

	public void dispatch(HybridContext context, JsCmdArgs service, String key, Callback2 callback) {
		if (service != null) {
			dispatch(context, service.action, service.actionArgs, key, callback);
		} else {
			if (callback != null) {
				// Only an absent argument object gets a fail response, and only when a callback
				// was given.
				callback.deliver(NativeResponse.failResponse());
			}
		}
	}

	@Deprecated
	public NativeResponse execute(HybridContext context, JsCmdArgs cmdArgs, String jsVersion) {
		if (cmdArgs != null) {
			JsCommand command = getCommand(cmdArgs.action);
			if (command != null) {
				return command.execute(context, cmdArgs, jsVersion);
			}
		}
		return NativeResponse.failResponse();
	}
}
