// Stand-in for the JxBrowser 7 API: the observers and callbacks of a browser or an engine, by class.
package com.teamdev.jxbrowser.internal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.teamdev.jxbrowser.event.Observer;

public class Hub {
	private final Map<Class<?>, List<Observer<?>>> observers = new ConcurrentHashMap<>();
	private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();

	public <E> void on(Class<E> eventClass, Observer<E> observer) {
		observers.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add(observer);
	}

	public <C> void set(Class<C> callbackClass, C callback) {
		if (callback == null)
			callbacks.remove(callbackClass);
		else
			callbacks.put(callbackClass, callback);
	}

	public <C> C callback(Class<C> callbackClass) {
		return callbackClass.cast(callbacks.get(callbackClass));
	}

	/** Gives the event to each observer of its class; an observer that throws does not stop the others. */
	@SuppressWarnings("unchecked")
	public <E> void fire(Class<E> eventClass, E event) {
		for (Observer<?> o : observers.getOrDefault(eventClass, List.of())) {
			try {
				((Observer<E>) o).on(event);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
