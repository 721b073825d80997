/*
 * Starts StubServer when the runner for a test class is built, and gives every test method its own
 * sandbox class loader.
 */
package com.hc.zhuijujiang;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric with a fresh process for every test: each test gets its own class loader, so the
 * app's static state (the application instance, singletons, the main screen's tab index) starts anew
 * as it does when Android starts the app. The server stand-in is up before the first app starts.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StubServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// A class name built from the test's class and method makes each method's instrumentation
		// configuration unique, so Robolectric, which shares a sandbox only between equal
		// configurations, creates a new one for every test.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}
}
