package com.ibm.langware.v27.wrapper;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface RMIBridge extends Remote{
	
	public JlwJNI rmi_JlwJNI(String DLL) throws RemoteException;

	public List<Object> rmi_activate(JlwPICB jlwPICB , JlwJNI wrapper) throws RemoteException;
	
	public List<Object> create(JlwPICB pJlwPICB, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> deactivate(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> save(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> findAvailDicts(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> spellAid(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException ;

	public List<Object> GIFAid(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException ;
	
	public List<Object> compoundWord(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException ;
	
	public List<Object> dataElementCreation(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException;
	
	public List<Object> spellVerify(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException ;
	
	public List<Object> synonymAid(JlwPICB data_lex, JlwJNI wrapper) throws RemoteException ;
	
	public List<Object> nlp_AddRemoveWord(JlwPICB data_lex, boolean isAdd, JlwJNI wrapper)
			throws RemoteException;
	
}
