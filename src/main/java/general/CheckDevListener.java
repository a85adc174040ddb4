/*
 * Implemented by the screen that runs the check. That screen receives either one of the negative
 * codes below or the MyCamera object that ended up connected.
 */
package general;

import com.tutk.P2PCam264.object.MyCamera;

/**
 * How EasyWiFiSetting reports: the camera connected on the home network, or the step that
 * failed (AddDeviceCheckActivity shows a message per code).
 */
public interface CheckDevListener {

	/**
	 * -1 unexpected failure, -2 camera not found on the home network, -3 camera password wrong,
	 * -4 camera refused the Wi-Fi settings, -5 no session to the camera, -6 camera's access point
	 * not joined, -7 no channel to the camera, -8 camera gave no Wi-Fi list, -9 home network not
	 * joined again.
	 */
	void getCheckingErr(int errCode);

	void getConnected(MyCamera camera);
}
