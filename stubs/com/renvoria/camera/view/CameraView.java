// Stand-in for the renvoria camera library (not served by any registry): only the flash modes
// that a CameraContainer takes.
package com.renvoria.camera.view;

public class CameraView {
	public enum FlashMode {
		ON, OFF, AUTO, TORCH
	}
}
