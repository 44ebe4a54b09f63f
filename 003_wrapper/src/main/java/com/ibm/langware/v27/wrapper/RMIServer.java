/*
 * Server side of RMIBridge. main creates a registry on port 7777 and binds one instance under
 * rmiInterface, the name RMIClient looks up. Each operation hands the request to the JlwJNI it
 * receives, then returns a new list with the result at index 0 and the same JlwPICB at index 1.
 * The client thus gets the updated request back along with the result.
 */
package com.ibm.langware.v27.wrapper;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RMIServer extends UnicastRemoteObject implements RMIBridge {

	private static final long serialVersionUID = 1L; 
	private static JlwJNI wrapper = null;
	
	/**
	 * The inherited UnicastRemoteObject constructor exports the object when it is created, which
	 * is why construction can throw RemoteException.
	 */
	public RMIServer() throws RemoteException { 
		
	}
	
	public static void main(String[] args) {
		try {          
			// If port 7777 is already taken, createRegistry throws, nothing is bound, and the
			// error is only printed.
			Registry registry = LocateRegistry.createRegistry(7777); 
			RMIBridge h = new RMIServer();		
			registry.bind("rmiInterface",h);		
			System.out.println("Spell check process started..");
    	} catch (Exception e) {    	
    		System.out.println("Exception occurred while starting spell check process : " +e.getMessage());     
    	}  
    }
	
	@Override
	public JlwJNI rmi_JlwJNI(String libraryPath) throws RemoteException {
		// Stores the new JlwJNI in the static field and returns it. The other methods use their
		// wrapper parameter, which hides this field, so they act on whichever JlwJNI the client
		// passes in.
		wrapper = new JlwJNI(libraryPath);
		return wrapper;
	}
	
	@Override
	public List<Object> rmi_activate(JlwPICB jlwPICB, JlwJNI wrapper)throws RemoteException {
		JlwDict activeDict = wrapper.activate(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		// Adding at explicit indexes works only because each index equals the list's current size;
		// that keeps the dictionary at 0 and the request at 1.
		arrayList.add(0,activeDict);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> create(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		JlwDict activeDict = wrapper.create(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,activeDict);
		arrayList.add(1,jlwPICB);
		return arrayList;	
	}

	@Override
	public List<Object> deactivate(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		wrapper.deactivate(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		// A null placeholder keeps the request at index 1, as in every other method.
		arrayList.add(0,null);
		arrayList.add(1,jlwPICB);
		return arrayList;	
	}

	@Override
	public List<Object> save(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		wrapper.save(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,null);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> findAvailDicts(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		Vector vect = wrapper.findAvailDicts(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		// The vector from the JlwJNI call goes to index 0 unchanged and may be null if that call
		// returns null.
		arrayList.add(0,vect);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> spellAid(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		Vector vect = wrapper.spellAid(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,vect);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> GIFAid(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		Vector vect = wrapper.GIFAid(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,vect);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> compoundWord(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		Vector vect = wrapper.compoundWord(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,vect);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> dataElementCreation(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		Vector vect = wrapper.dataElementCreation(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,vect);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> spellVerify(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		Vector vect = wrapper.spellVerify(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,vect);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> synonymAid(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException {
		Vector vect = wrapper.synonymAid(jlwPICB);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,vect);
		arrayList.add(1,jlwPICB);
		return arrayList;
	}

	@Override
	public List<Object> nlp_AddRemoveWord(JlwPICB jlwPICB, boolean isAdd, JlwJNI wrapper) throws RemoteException {
		// The long result is boxed to Long at index 0 and isAdd is boxed to Boolean at index 2, so
		// this list has three entries where the others have two.
		long result = wrapper.nlp_AddRemoveWord(jlwPICB, isAdd);
		List<Object> arrayList = new ArrayList<Object>();
		arrayList.add(0,result);
		arrayList.add(1,jlwPICB);
		arrayList.add(2,isAdd);
		return arrayList;
	}
}
