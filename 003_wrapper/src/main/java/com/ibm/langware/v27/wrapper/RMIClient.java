/*
 * Looks up the RMIBridge bound as rmiInterface in the registry on local port 7777 and caches it in
 * a static field.
 */
package com.ibm.langware.v27.wrapper;

import java.rmi.Naming;

public class RMIClient {  
	static RMIBridge bridge = null;
    
	public static RMIBridge getInstance() {
    	if(bridge == null){
    		try {     
    			bridge = (RMIBridge) Naming.lookup("rmi://localhost:7777/rmiInterface");
    		} catch (Exception e) {       	
        		// On failure the cache stays null, so the next call tries the lookup again.
        		return null;
    		}
    	}
    	return bridge;
    }
	
	public static void main(String[] args) { 
		
		try {     
			RMIBridge bridge = (RMIBridge) Naming.lookup("rmi://localhost:7777/rmiInterface");  
			JlwJNI wrapper = bridge.rmi_JlwJNI("HII");
    	} catch (Exception e) {       	
    		System.out.println("Exception occurred : " +e.getMessage());      	
    	}
    }    
}
