/*
 * Wraps another JsService and forwards command registration, lookup and dispatch to it. A
 * ServiceWrapperFactory can return a subclass that overrides these methods to step into calls.
 * getName and setName are not overridden, so they use this wrapper's own field.
 */
package com.ximalaya.ting.android.hybridview.plugin;

import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridMarker;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;

import org.json.JSONObject;

public class DelegatingJsService extends JsService implements HybridMarker{
	protected final JsService delegate;

	public DelegatingJsService(JsService delegate){
		this.delegate = delegate;
	}

	@Override
	public void putCommand(String key, JsCommand command) {
		delegate.putCommand(key, command);
	}

	@Override
	public void registerCommandClass(String version, Class<? extends JsCommand> commandClass) {
		delegate.registerCommandClass(version, commandClass);
	}

	@Override
	public void addVersionedCommand(String key, JsCommand command, String version) {
		delegate.addVersionedCommand(key, command, version);
	}

	@Override
	public void addCommand(String version, JsCommand command) {
		delegate.addCommand(version, command);
	}

	@Override
	public void dispatch(HybridContext context, String cmd, JSONObject jsonObject, String key, Callback2 callback) {
		// The base dispatch that takes JsCmdArgs calls this overload, so it reaches the delegate
		// as well.
		delegate.dispatch(context, cmd, jsonObject, key, callback);
	}

	@Override
	public JsCommand getCommand(String name) {
		// The base execute looks commands up through this method, so it also finds the delegate's
		// commands.
		return delegate.getCommand(name);
	}
}
