/* Stand-in for the JavaXPCOM API: looks up services. */
package org.mozilla.interfaces;

public interface nsIServiceManager extends nsISupports {
	nsISupports getServiceByContractID(String contractId, String iid);
}
