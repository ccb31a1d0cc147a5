package com.privavik.eclipse.uml2.core;

import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

public class EMFAdapterFactory extends ComposedAdapterFactory
{
	private static EMFAdapterFactory instance ;
	
	
	public EMFAdapterFactory()
	{
		super(ComposedAdapterFactory.Descriptor.Registry.INSTANCE) ;
	}
	
	/**
	 * instance is never assigned, so every call builds and returns a new factory rather than a
	 * shared one.
	 */
	public static EMFAdapterFactory getInstance()
	{
		if ( instance == null)
			return new EMFAdapterFactory() ;
		
		return instance ;	
	}
	
	
}
