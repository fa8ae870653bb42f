/*
 * Sends Java events to page JavaScript: the constructor picks a target object, either the applet
 * window or the object a JavaScript expression evaluates to, and fireEvent calls the function of
 * that name on it. Calls are serialized with a busy flag; an event fired while another call is
 * running, such as from a handler that calls back into the applet, is queued and sent after the
 * running call ends. Exceptions are logged and not passed to fireEvent's caller.
 */
package com.seldator.OfficeLauncher;

import java.applet.Applet;
import java.util.ArrayList;

import netscape.javascript.JSObject;

public class LiveConnect {
	/**
	 *	jsWin is window context from where we will run our scripts.
	 */
	private JSObject window = null;
	
	/**
	 *	eventContext is context in which we will throw our events
	 */
	private JSObject eventContext = null;

	
	/**
	 * flag that true if we are in js call process
	 */
	private boolean busy = false;
	
	/**
	 * array of pending js events
	 */
	private ArrayList pendingEvents = new ArrayList();
	
	protected LiveConnect(Applet applet, String eventsContext) {
		try {

			window = netscape.javascript.JSObject.getWindow(applet);
			Log.log("jsWin is " + window);

			eventContext = window;

			try {
				if(eventsContext != null && !eventsContext.equalsIgnoreCase("")) {
					Log.log("scope is "
							+ (eventsContext == null ? "null" : eventsContext));
					// The parameter is evaluated as a JavaScript expression, e.g. "myApp.events";
					// if that fails, the window stays the target.
					eventContext = (JSObject) window.eval(eventsContext);
					Log.log("eventContext is " + eventContext);
				}
			} catch (Exception ee) {
				eventContext = window;
				Log.log("Exception while initializing JavaScript events context: "
						+ ee.getMessage());
			}

		} catch (Exception e) {
			// If getWindow fails, window and eventContext stay null and each later invoke throws,
			// which fireEvent logs.
			Log.log("Exception while initializing JavaScript LiveConnect: "
					+ e.getMessage());
			e.printStackTrace();
		} catch (Error e) {
			Log.log("Error initializing JavaScript LiveConnect");
			e.printStackTrace();
		}
	}	
	
	public final void fireEvent(String eventName, Object[] eventArgs) {
		try { // try to call user's event handler.
			invoke(eventName, eventArgs);
		} catch (Exception e) {
			Log.log("LiveConnect fireJsEvent (" + eventName + ")" + "Exception:");
			if (e.getMessage() != null) {
				Log.log(e.getMessage());
			}
		}
	}	
	
	private Object invoke(String aFuncName, Object[] aParams) {

		Object result = null;

		if (busy == false) {
			// Fallback script for when call fails: each argument is passed as a single-quoted
			// toString value and any JavaScript error is swallowed, e.g. name f with {3} gives
			// "try{ f('3');} catch(e){}".
			String _toEvalString = "try{ " + aFuncName + "(";
			for (int i = 0; i < aParams.length; i++) {
				_toEvalString += "'" + aParams[i].toString() + "'";
				if (i != aParams.length - 1)
					_toEvalString += ",";
			}
			_toEvalString += ");";
			_toEvalString += "} catch(e){}";
			try {
				// busy is set before the call so events fired during it are queued; every exit
				// below runs flushPendingEvents, which clears it again.
				busy = true;
				Log.log("Trying  call" + aFuncName);
				result = eventContext.call(aFuncName, aParams);
				flushPendingEvents();
			} catch (Exception jsce) {
				try {
					Log.log("Exception call method " + aFuncName
							+ " using call, trying eval now " + _toEvalString);
					eventContext.eval(_toEvalString);
					flushPendingEvents();
				} catch (Exception ev) {
					Log.log("Exception call method " + aFuncName
							+ " using eval. Nothing to do.");
					flushPendingEvents();
				}
				// The original failure is rethrown even when the eval fallback ran, so fireEvent
				// logs it.
				throw jsce;
			}

		} else {
			Log.log("Add event to ArrayList" + aFuncName);
			pendingEvents.add(new Object[] { aFuncName, aParams });// event
																	// registered,
																	// we will
																	// do this
																	// after
																	// parent
																	// call is
																	// finished
		}
		return result;
	}

	/**
	 * Clears busy, then sends only the oldest queued event; that send ends in another flush, so
	 * the queue drains one event at a time in order.
	 */
	private void flushPendingEvents() {
		busy = false;
		if (pendingEvents.size() > 0) {
			String name = (String) ((Object[]) pendingEvents.get(0))[0];
			Object[] params = (Object[]) ((Object[]) pendingEvents.get(0))[1];
			pendingEvents.remove(0);
			try {
				invoke(name, params);
			} catch (Exception ev) {
			}
		}
	}
}
