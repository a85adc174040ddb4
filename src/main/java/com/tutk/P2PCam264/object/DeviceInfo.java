/*
 * A plain record of public fields with no methods or locking: the constructor fills the identity
 * and display fields, while Online, connect_count and ChangePassword start at false, 0 and false.
 */
package com.tutk.P2PCam264.object;

import android.graphics.Bitmap;

/**
 * What the device list knows of one camera beside its MyCamera: InitCamActivity keeps one per
 * camera in DeviceList, at the same index as the camera in CameraList.
 */
public class DeviceInfo {

	/** MyCamera.getUUID() of the camera this entry describes; callbacks are matched on it. */
	public String UUID;
	public String NickName;
	/**
	 * The camera's network UID, as against UUID, which only identifies the MyCamera object inside
	 * this app.
	 */
	public String UID;
	public String View_Account;
	public String View_Password;
	/** Connection status text shown in the list. */
	public String Status;
	/** Events reported since the list was last looked at. */
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	public boolean Online = false;
	public int connect_count = 0;
	/** Set when the password changed: the next connect maps the camera at the push server again. */
	public boolean ChangePassword = false;

	public DeviceInfo(String uuid, String nickName, String uid, String viewAccount, String viewPassword, String status,
			int eventNotification, int channelIndex, Bitmap snapshot) {
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
	}
}
