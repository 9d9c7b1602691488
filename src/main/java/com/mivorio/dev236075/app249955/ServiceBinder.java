/*
 * Local binder that holds a Service reference. A connection in the same process gets the reference
 * back through getService and casts it to the expected service class.
 */
package com.mivorio.dev236075.app249955;

import android.app.Service;
import android.os.Binder;

/**
 * Hands the bound service itself to its connections, which cast it to the service they bound.
 */
public final class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public final Service getService() {
		return service;
	}
}
