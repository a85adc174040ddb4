/*
 * One eagerly created instance, reached through getInstance, holds the status for the life of the
 * process, and the private constructor keeps it the only one.
 */
package general;

/**
 * Process-wide state of the app: SplashScreenActivity sets 1 when the app starts; a process that
 * the system restarted without the splash keeps the initial -1.
 */
public class AppStatusManager {

	private static final AppStatusManager instance = new AppStatusManager();

	private int appStatus = -1;

	private AppStatusManager() {
	}

	public static AppStatusManager getInstance() {
		return instance;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
}
