// Stand-in for the JxBrowser 7 API: a map-backed JavaScript object. A "function" is a stored Function of the arguments; call("name.method", args) reaches the @JsAccessible method of the Java object stored as name.
package com.teamdev.jxbrowser.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsArrayBuffer;
import com.teamdev.jxbrowser.js.JsObject;

public class JsObjectImpl implements JsObject {
	private final Map<String, Object> props = Collections.synchronizedMap(new LinkedHashMap<>());

	public JsObjectImpl() {
	}

	public JsObjectImpl(Map<String, ?> values) {
		values.forEach((k, v) -> props.put(k, toJs(v)));
	}

	/** The value a page would pass for a Java value: numbers become Double, maps objects, lists iterable arrays, bytes ArrayBuffers. */
	@SuppressWarnings("unchecked")
	public static Object toJs(Object v) {
		if (v instanceof Number n)
			return n.doubleValue();
		if (v instanceof byte[] b)
			return (JsArrayBuffer) () -> b;
		if (v instanceof Map<?, ?> m)
			return new JsObjectImpl((Map<String, ?>) m);
		if (v instanceof List<?> l) {
			JsObjectImpl a = new JsObjectImpl();
			for (int i = 0; i < l.size(); i++)
				a.props.put("" + i, toJs(l.get(i)));
			a.props.put("length", (double) l.size());
			a.props.put("values", (Function<Object[], Object>) x -> {
				int[] next = { 0 };
				JsObjectImpl it = new JsObjectImpl();
				it.props.put("next", (Function<Object[], Object>) y -> {
					JsObjectImpl r = new JsObjectImpl();
					r.props.put("done", next[0] >= l.size());
					if (next[0] < l.size())
						r.props.put("value", a.props.get("" + next[0]++));
					return r;
				});
				return it;
			});
			return a;
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	public <T> T call(String methodName, Object... args) {
		Object[] js = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			js[i] = toJs(args[i]);
		Object f = props.get(methodName);
		// A stored java.util.function.Function stands for a JavaScript function in this stub,
		// whereas JxBrowser hands page functions to Java as JsFunction objects.
		if (f instanceof Function)
			return (T) ((Function<Object[], Object>) f).apply(js);
		int dot = methodName.indexOf('.');
		Object o = dot > 0 ? props.get(methodName.substring(0, dot)) : null;
		if (o instanceof JsObject j)
			return j.call(methodName.substring(dot + 1), args);
		if (o != null)
			return (T) invoke(o, methodName.substring(dot + 1), js);
		throw new IllegalStateException(methodName + " is not a function");
	}

	private static Object invoke(Object o, String name, Object[] args) {
		for (Method m : o.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.length
					|| !(m.isAnnotationPresent(JsAccessible.class) || o.getClass().isAnnotationPresent(JsAccessible.class)))
				continue;
			Class<?>[] types = m.getParameterTypes();
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof Double d && (types[i] == int.class || types[i] == Integer.class))
					args[i] = d.intValue();
				else if (args[i] instanceof Double d && (types[i] == long.class || types[i] == Long.class))
					args[i] = d.longValue();
			}
			try {
				return m.invoke(o, args);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException(name + " is not a function");
	}

	public boolean hasProperty(String name) {
		return props.containsKey(name);
	}

	@SuppressWarnings("unchecked")
	public <T> Optional<T> property(String name) {
		return Optional.ofNullable((T) props.get(name));
	}

	public List<String> propertyNames() {
		synchronized (props) {
			return new ArrayList<>(props.keySet());
		}
	}

	public void putProperty(String name, Object value) {
		props.put(name, value);
	}

	@Override
	public String toString() {
		return "[object Object] " + propertyNames();
	}
}
