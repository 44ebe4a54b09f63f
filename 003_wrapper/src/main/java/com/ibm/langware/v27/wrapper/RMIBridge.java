/*
 * Remote interface for running the language operations in a separate process. rmi_JlwJNI creates a
 * JlwJNI for a library path, and every other method takes a JlwPICB request and a JlwJNI and
 * returns a list. The request is a Serializable argument, so under RMI the server works on a copy.
 * Callers must therefore read the results, including the return code, from the returned list.
 */
package com.ibm.langware.v27.wrapper;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface RMIBridge extends Remote{
	
	public JlwJNI rmi_JlwJNI(String libraryPath) throws RemoteException;

	public List<Object> rmi_activate(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> create(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> deactivate(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> save(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> findAvailDicts(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> spellAid(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException ;

	public List<Object> GIFAid(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException ;
	
	public List<Object> compoundWord(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException ;
	
	public List<Object> dataElementCreation(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> spellVerify(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException ;
	
	public List<Object> synonymAid(JlwPICB jlwPICB, JlwJNI wrapper) throws RemoteException ;
	
	/**
	 * RMIServer's implementation also places isAdd at index 2 of the returned list.
	 */
	public List<Object> nlp_AddRemoveWord(JlwPICB jlwPICB, boolean isAdd, JlwJNI wrapper)
			throws RemoteException;
	
}
