/*
 * Answers image-capability checks through an optional ServiceGate: with no gate registered, image
 * use is permitted; otherwise the gate's IMAGE decision applies.
 */
package app.media;

import app.services.ServiceGate;
import app.services.ServiceRegistry;

import camera.ImageFrame;

import core.Capability;

public class MediaPolicy {

	public boolean isPermitted() {
		ServiceGate serviceGate = (ServiceGate) ServiceRegistry.getService(ServiceGate.class);
		if (serviceGate != null) {
			return serviceGate.isAllowed(Capability.IMAGE);
		}
		return true;
	}

	/**
	 * Returns true only for JPEG frames, and false whenever a registered gate denies IMAGE.
	 */
	public boolean isHdrFormat(ImageFrame format) {
		ServiceGate serviceGate = (ServiceGate) ServiceRegistry.getService(ServiceGate.class);
		if (serviceGate != null) {
			if (!serviceGate.isAllowed(Capability.IMAGE)) {
				return false;
			}
		}
		// 256 is ImageFormat.JPEG
		return format.getFormat() == 256;
	}
}
