/*
 * start registers the shared default TokenMakerFactory under its class, with no service
 * properties, and keeps the registration. stop withdraws it, so stop relies on an earlier start
 * that completed.
 */
package org.fife;

import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Offers RSyntaxTextArea's token maker factory to the framework, where modules add the syntax
 * styles of their file types.
 */
public class Activator implements BundleActivator
{
	private ServiceRegistration<TokenMakerFactory> registration;

	public void start(BundleContext context) throws Exception
	{
		registration = context.registerService(TokenMakerFactory.class, TokenMakerFactory.getDefaultInstance(),
				null);
	}

	public void stop(BundleContext context) throws Exception
	{
		registration.unregister();
	}
}
