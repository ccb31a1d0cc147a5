/*
 * Composed EMF adapter factory built on the global descriptor registry, so it can delegate to any
 * adapter factory registered there; getInstance hands out one lazily built shared copy.
 */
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
	 * The one shared factory, built on the first call.
	 */
	public static EMFAdapterFactory getInstance()
	{
		if ( instance == null)
			instance = new EMFAdapterFactory() ;
		
		return instance ;	
	}
	
	
}
