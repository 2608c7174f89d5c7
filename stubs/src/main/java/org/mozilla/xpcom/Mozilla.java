/* Stand-in for the JavaXPCOM API: the embedded Mozilla; its services are the observer service and the IO service. */
package org.mozilla.xpcom;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.mozilla.interfaces.nsIIOService;
import org.mozilla.interfaces.nsIObserver;
import org.mozilla.interfaces.nsIObserverService;
import org.mozilla.interfaces.nsIServiceManager;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIURI;

public class Mozilla {
	private static final Mozilla instance = new Mozilla();
	private static final Map<String, List<nsIObserver>> observers = new ConcurrentHashMap<>();
	private final Services services = new Services();

	public static Mozilla getInstance() {
		return instance;
	}

	public nsIServiceManager getServiceManager() {
		return services;
	}

	public static nsISupports queryInterface(nsISupports object, String iid) {
		return object;
	}

	/** Tells the observers of a topic; as in Mozilla, an observer's failure does not stop the load. */
	static void notifyObservers(nsISupports subject, String topic) {
		for (nsIObserver observer : observers.getOrDefault(topic, List.of())) {
			try {
				observer.observe(subject, topic, null);
			} catch (RuntimeException e) {
			}
		}
	}

	/** Every service the project looks up is this one object. */
	private static class Services implements nsIServiceManager, nsIObserverService, nsIIOService {
		public nsISupports getServiceByContractID(String contractId, String iid) {
			return this;
		}

		public void addObserver(nsIObserver observer, String topic, boolean weak) {
			observers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(observer);
		}

		public void removeObserver(nsIObserver observer, String topic) {
			observers.getOrDefault(topic, List.of()).remove(observer);
		}

		public nsISupports newChannelFromURI(nsIURI uri) {
			return new HttpChannel(((Components.URI) uri).url, "GET", null);
		}

		public nsISupports queryInterface(String iid) {
			return this;
		}
	}
}
