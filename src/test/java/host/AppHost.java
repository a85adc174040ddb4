/*
 * Plays the system side of Android around an app under Robolectric, with a list of Screen entries
 * as the back stack and settle as the loop that drives it. Each pass of settle steps the Wi-Fi,
 * republishes the task and process to ActivityManager, idles the main looper, then handles one
 * pending item: a started service, a permission request, an activity start or a finishing
 * activity. It repeats until a pass finds nothing. start and finish move activities through their
 * lifecycle and pair each change of front with surface reports, an entry in shown and a PNG. The
 * atHome flag is set by home, cleared by the next start, and read by showTask and finishAll.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part of Android under Robolectric: starts each activity that the app starts, in a
 * back stack, delivers results to the activity that asked for them, runs the services started,
 * lets time pass on the main looper, and writes a PNG of each screen that comes to the front when a
 * folder is given. Home puts the app behind; an activity started then brings it to the front.
 * It plays the permission dialog (what the app asks is granted, unless declinePermissions was
 * called) and reports the surfaces of a screen's SurfaceViews created while it is in front.
 */
public class AppHost {

	/**
	 * requestCode is -1 for the activity that launch starts, and finish delivers a result to the
	 * activity below only when the code is 0 or more.
	 */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/** How long a run waits for the app's start (signed in, the cameras connected): ample for a slow first run. */
	public static final long START_WAIT = 60000;

	/**
	 * Index 0 is the bottom and the last entry is the activity in front, which top() returns.
	 */
	private final List<Screen> stack = new ArrayList<>();
	/** Every activity class that came to the front, in order. */
	public final List<String> shown = new ArrayList<>();
	private final File screens;
	/** The phone's Wi-Fi, if the host plays it: it joins the networks the app enables. */
	public PhoneWifi wifi = null;
	/**
	 * Numbers the PNG names so the files sort in the order the screens were taken.
	 */
	private int shots = 0;
	/**
	 * While set, showTask reports no running task and a cached process, and finishAll skips
	 * pausing the front activity, which home already paused and stopped.
	 */
	private boolean atHome = false;
	private boolean declinePermissions = false;
	/** The screens whose SurfaceViews have their surfaces. */
	private final Set<Activity> surfaced = new HashSet<>();

	/** screens: where the PNGs go, or null for none. */
	public AppHost(File screens) {
		this.screens = screens;
		if (screens != null)
			screens.mkdirs();
	}

	/** Starts cls as the launcher does and runs until the app is idle. */
	public Activity launch(Class<? extends Activity> cls) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), cls.getName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// -1 because the launcher asks for no result, so finishing this activity delivers none.
		start(intent, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		// isInstance is false for null, so an empty stack fails here with "nothing" in the
		// message.
		if (!cls.isInstance(a))
			throw new AssertionError("in front: " + (a == null ? "nothing" : a.getClass().getSimpleName()) + ", not " + cls.getSimpleName());
		return (T) a;
	}

	/** From now on the user declines the permissions that the app asks for. */
	public void declinePermissions() {
		declinePermissions = true;
	}

	/** The user leaves the app with Home: the activity in front stops and the app's process goes behind. */
	public void home() {
		// Only the front activity is paused and stopped, since those below were stopped when they
		// were covered; the stack stays, so the next start resumes from it.
		stack.get(stack.size() - 1).controller.pause().stop();
		surfaces(top(), false);
		atHome = true;
		settle();
	}

	/** Lets ms of time pass on the main looper, starting and finishing activities as they ask. */
	public void advance(long ms) {
		// idleFor moves the looper clock forward and runs what falls due, so after 500 ms a post
		// delayed by 300 ms has run but one delayed by 800 ms has not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** Runs the main looper, with real time for the app's threads, until done holds or ms pass. */
	public boolean waitFor(BooleanSupplier done, long ms) {
		// Measured in wall time because settle only idles the looper without moving its clock; the
		// sleep gives the app's own threads real time to work.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			settle();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as though the time had run out.
				return false;
			}
		}
	}

	/** Runs what is due on the main looper, then starts and finishes activities until none is asked for. */
	public void settle() {
		// Each pass handles at most one item, then starts over, so the looper is idled and the
		// task republished before the next; an activity started from another's onCreate is picked
		// up on the following pass.
		boolean changed = true;
		while (changed) {
			if (wifi != null)
				wifi.step();
			showTask();
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			// Started services are run before any activity start is looked at.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				runService(service);
				changed = true;
				continue;
			}
			Activity top = top();
			ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
			// requestPermissions reaches the shadow as an activity start with this action; it is
			// answered in place and never pushed onto the stack.
			if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
				answerPermissions(top, next.intent);
				changed = true;
				continue;
			}
			if (next != null) {
				start(next.intent, next.requestCode);
				changed = true;
				continue;
			}
			// Scans from the front down and handles one finishing activity per pass, because
			// finish removes an entry and shifts the indices.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().isFinishing()) {
					finish(i);
					changed = true;
					break;
				}
			}
		}
	}

	/** Ends every activity, as when the task is closed: the top one leaves the front first. */
	public void finishAll() {
		boolean front = true;
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1).controller;
			// After home the front activity is already stopped, so only a front that is still
			// showing is paused and stopped here.
			if (front && !atHome)
				c.pause().stop();
			surfaces(c.get(), false);
			c.destroy();
			front = false;
		}
		atHome = false;
		// Runs what onDestroy and the lifecycle calls posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes the screen in front to the PNG folder, named after its activity and what it shows. */
	public void shoot(String what) {
		Activity a = top();
		if (screens == null || a == null)
			return;
		View root = a.getWindow().getDecorView();
		// A width of 0 means the window never had a layout pass; laying it out to the display size
		// keeps the bitmap from having zero size.
		if (root.getWidth() == 0) {
			android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, m.widthPixels, m.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The third shot, of GuideActivity with what "back", is named "03-GuideActivity-back.png";
		// an empty what drops the hyphen.
		String name = String.format("%02d-%s%s.png", ++shots, a.getClass().getSimpleName(), what.isEmpty() ? "" : "-" + what);
		try (FileOutputStream out = new FileOutputStream(new File(screens, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Android's permission dialog: the permissions the request names are granted, unless the run
	 * declines them, and the answer goes to the activity's onRequestPermissionsResult.
	 */
	private void answerPermissions(Activity activity, Intent request) {
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// Every permission gets the same answer, so two names not declined give {GRANTED,
		// GRANTED}.
		int[] results = new int[names.length];
		Arrays.fill(results, declinePermissions ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
		// Grants them at the application as well, so a later permission check agrees with the
		// answer just given.
		if (!declinePermissions)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
	}

	/** Android's part for the screen's SurfaceViews: their holders report the surface created, or destroyed, once each. */
	private void surfaces(Activity activity, boolean created) {
		// The set makes each report happen once per change: a create for an activity already in
		// it, or a destroy for one not in it, returns here, so the pre-draw listener and the
		// resume paths can both call it.
		if (created ? !surfaced.add(activity) : !surfaced.remove(activity))
			return;
		// Breadth-first walk: each group's children are appended as it is visited, so the loop
		// covers the whole view tree without recursion.
		List<View> views = new ArrayList<>(Collections.singletonList(activity.getWindow().getDecorView()));
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++)
				views.add(((ViewGroup) v).getChildAt(j));
			if (!(v instanceof SurfaceView))
				continue;
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			// Iterates over a copy, so a callback that adds or removes callbacks does not disturb
			// the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				if (created)
					callback.surfaceCreated(holder);
				else
					callback.surfaceDestroyed(holder);
			}
		}
	}

	/** What ActivityManager tells of the running task: the app's activity in front, if any. */
	private void showTask() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (top() != null && !atHome) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			// The top activity is read from the Intent that started it, since that names its
			// component.
			task.topActivity = top().getIntent().getComponent();
			task.baseActivity = stack.get(0).controller.get().getIntent().getComponent();
			tasks.add(task);
		}
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		// The process is reported as cached at home and in the foreground otherwise, matching the
		// empty or filled task list above.
		process.importance = atHome ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** Runs a started service (found by its intent filter when not named): created, given the command, destroyed once it stops itself. */
	private void runService(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.getComponent();
		if (component == null) {
			// An Intent without a component is resolved through its intent filter; if nothing
			// matches, the service is dropped without running.
			ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
			if (found == null)
				return;
			component = new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
		}
		ServiceController<? extends Service> c;
		try {
			c = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Flags 0 and start id 1, since each run builds a new instance that gets just this one
		// command.
		c.create().startCommand(0, 1);
		// A service that did not call stopSelf during its command is left created and is never
		// destroyed here.
		if (shadowOf(c.get()).isStoppedBySelf())
			c.destroy();
	}

	private void start(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Activity below = top();
		boolean fromHome = atHome;
		atHome = false;
		// A single-top start of the class already in front reuses that instance through
		// onNewIntent instead of pushing a new entry; coming from Home it is restarted before and
		// resumed after.
		if (below != null && below.getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			ActivityController<? extends Activity> c = stack.get(stack.size() - 1).controller;
			if (fromHome)
				c.restart();
			c.newIntent(intent);
			if (fromHome)
				c.resume();
			showTask();
			surfaces(c.get(), true);
			shadowOf(Looper.getMainLooper()).idle();
			shown.add(cls.getSimpleName());
			shoot("");
			return;
		}
		// An activity below that is finishing, or that home already stopped, is not paused again.
		boolean belowInFront = below != null && !below.isFinishing() && !fromHome;
		if (belowInFront)
			stack.get(stack.size() - 1).controller.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(new Screen(c, requestCode));
		showTask();
		c.create().start().postCreate(null).resume();
		// As on Android, the surfaces come with the window's first drawing, ahead of what the screen posted meanwhile.
		c.get().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				c.get().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
				surfaces(c.get(), true);
				return true;
			}
		});
		c.visible().topActivityResumed(true);
		shadowOf(Looper.getMainLooper()).idle();
		if (belowInFront) {
			// Android's order: the old front is paused first, the new one is resumed and visible,
			// and only then is the old one stopped and its surfaces destroyed.
			stack.get(stack.size() - 2).controller.stop();
			surfaces(below, false);
		}
		shown.add(cls.getSimpleName());
		shoot("");
	}

	private void finish(int index) {
		Screen s = stack.remove(index);
		Activity done = s.controller.get();
		// After the removal, index equals the size only if the entry was the last one, which is
		// the front.
		boolean wasTop = index == stack.size();
		if (wasTop)
			s.controller.pause();
		surfaces(done, false);
		ActivityController<? extends Activity> caller = index > 0 ? stack.get(index - 1).controller : null;
		// A caller that is itself finishing stays behind; a later pass of settle finishes it in
		// turn.
		boolean callerToFront = wasTop && caller != null && !caller.get().isFinishing();
		if (callerToFront)
			caller.restart();
		// The result is delivered between restart and resume, so onActivityResult runs before the
		// caller's onResume; a requestCode below 0 skips it.
		if (caller != null && s.requestCode >= 0)
			shadowOf(caller.get()).callOnActivityResult(s.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		if (callerToFront) {
			caller.resume();
			surfaces(caller.get(), true);
			shadowOf(Looper.getMainLooper()).idle();
			shown.add(caller.get().getClass().getSimpleName());
			shoot("");
		}
		// The finished activity is stopped and destroyed only after its caller is back in front.
		s.controller.stop().destroy();
	}
}
