/*
 * Drives the app under Robolectric in place of the system. It keeps its own activity stack of
 * controllers, a parallel list of the requests that started them, and one controller per running
 * service. settle repeatedly advances the main looper, draws a frame and runs hostDuties, which
 * starts what the app asked for and finishes what it finished. It stops once that work and both
 * background pools stay quiet. Each step finds its target among visible views, dialogs first, acts
 * on it and then settles. describe renders the visible tree, the last toast and notifications as
 * text.
 */
package com.ixvilio.kuaikan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixvilio.libs.util.ThreadPoolUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part for tests and the run command: starts activities and services the app asks for,
 * finishes them, hands results back, lets the main looper and background work settle, performs a
 * user's steps and describes the screen.
 */
public class AppHost {
	/**
	 * Index i of stack and of requests describe the same activity: start adds to both, and finish
	 * removes from both at one index.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
	/**
	 * Keyed by service class name, so a second start of the same service reuses its controller.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity and waits until the main screen shows. */
	public AppHost launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), WelcomeActivity.class.getName());
		// Request code -1 means the welcome activity's finish delivers no result to anything.
		start(new ShadowActivity.IntentForResult(intent, -1));
		// Up to 100 settles, which stops early once the main screen is on top.
		for (int i = 0; i < 100 && !top().getClass().getSimpleName().equals("MainActivity"); i++) {
			settle();
		}
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs due main-looper work, background work and the host's own duties until all is quiet. */
	public void settle() {
		int quiet = 0;
		// At most 400 rounds, and the loop ends after 4 rounds in a row find nothing to do. Any
		// busy round resets the count.
		for (int i = 0; i < 400 && quiet < 4; i++) {
			ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(100));
			frame();
			// Non-short-circuit | makes hostDuties and both pool checks run every round, even when
			// an earlier one already reports work.
			boolean busy = hostDuties() | !idle(ThreadPoolUtil.getThreadPool())
					| !idle(AsyncTask.THREAD_POOL_EXECUTOR);
			quiet = busy ? 0 : quiet + 1;
			SystemClock.sleep(0);
			try {
				// Real sleep gives background threads time to finish. A busy round waits 20 ms and
				// a quiet one waits 40 ms.
				Thread.sleep(busy ? 20 : 40);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Draws the top window as the display would: scrolls in progress (a pager moving to its new
	 * page) advance only while a frame is drawn.
	 */
	private void frame() {
		if (top() != null) {
			View decor = top().getWindow().getDecorView();
			// The bitmap is at least 1x1, because a window not yet laid out has width or height 0,
			// which createBitmap rejects.
			decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
					Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
		}
	}

	private static boolean idle(Object executor) {
		// Both executors checked by settle must be ThreadPoolExecutors for this cast.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	private boolean hostDuties() {
		boolean busy = false;
		ShadowActivity.IntentForResult started;
		// Activity starts are taken from the for-result queue, whose entries carry the request
		// code that finish later needs.
		while ((started = shadowOf(app()).getNextStartedActivityForResult()) != null) {
			start(started);
			busy = true;
		}
		shadowOf(app()).clearNextStartedActivities();
		Intent service;
		while ((service = shadowOf(app()).getNextStartedService()) != null) {
			startService(service);
			busy = true;
		}
		while ((service = shadowOf(app()).getNextStoppedService()) != null) {
			// Counts as work only when a running service was actually destroyed.
			busy |= stopService(service.getComponent().getClassName());
		}
		// Iterates a copy because stopService removes entries from the map.
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				busy |= stopService(name);
			}
		}
		// Walks from the top down, so removing an entry does not shift the indexes still to be
		// visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				finish(i);
				busy = true;
			}
		}
		return busy;
	}

	@SuppressWarnings("unchecked")
	private void start(ShadowActivity.IntentForResult started) {
		Intent intent = started.intent;
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
					intent.getComponent().getClassName());
			Activity below = top();
			// A single-top start of the activity already on top gets the intent through
			// onNewIntent, and no new stack entry is made.
			if (below != null && below.getClass() == cls
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				stack.get(stack.size() - 1).pause().newIntent(intent).resume();
				return;
			}
			if (below != null) {
				// The old top pauses before the new one is set up, and stops only afterwards, as
				// on a device.
				stack.get(stack.size() - 1).pause();
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requests.add(started);
			// An activity already finishing is skipped here, because finish will stop and destroy
			// it.
			if (below != null && !below.isFinishing()) {
				stack.get(stack.size() - 2).stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		ShadowActivity.IntentForResult request = requests.remove(index);
		Activity activity = controller.get();
		// After the removal, the removed activity was the top exactly when its index now equals
		// the stack size.
		boolean wasTop = index == stack.size();
		if (wasTop) {
			controller.pause();
		}
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (!below.get().isFinishing()) {
				ShadowActivity shadow = shadowOf(activity);
				// Only requests from startActivityForResult carry a code of 0 or more. For
				// example, the launch request's -1 sends nothing back.
				if (request.requestCode >= 0) {
					shadowOf(below.get()).receiveResult(request.intent, shadow.getResultCode(),
							shadow.getResultIntent());
				}
				// The activity below comes back from stopped to resumed.
				below.restart().resume();
			}
		}
		// Non-top activities were already paused and stopped by later starts, so here they are
		// only stopped again and destroyed.
		controller.stop().destroy();
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		try {
			if (controller == null) {
				controller = Robolectric.buildService(
						(Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			// Each start sends onStartCommand with flags 0 and start id 1.
			controller.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean stopService(String name) {
		ServiceController<? extends Service> controller = services.remove(name);
		if (controller != null) {
			controller.destroy();
		}
		// Reports whether a service was running, so stopping one that is not running is not
		// counted as work.
		return controller != null;
	}

	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		// Null when no service of that class is running.
		return controller == null ? null : cls.cast(controller.get());
	}

	// ----- what the user sees -----

	/** The showing dialog on top, or null. */
	public Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest first, so the topmost of stacked dialogs wins.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog dialog = dialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		// The dialog's window comes first, so find prefers its views. top() must not be null.
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	public static boolean visible(View view) {
		// A view paged or scrolled wholly outside its parents' bounds has no global visible rect,
		// so it counts as hidden.
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** The first visible view, dialogs first, whose id name or text is the given name. */
	public View find(String name) {
		for (View root : roots()) {
			View found = find(root, name);
			if (found != null) {
				return found;
			}
		}
		// The failure message carries the whole screen description, to show what was visible.
		throw new AssertionError("no visible view named " + name + "\n" + describe());
	}

	private View find(View view, String name) {
		// An invisible group hides its whole subtree. The search is depth-first and returns the
		// first match in child order.
		if (!visible(view)) {
			return null;
		}
		// Matches either the id's entry name or the trimmed text of a TextView.
		if (name.equals(idName(view)) || (view instanceof TextView
				&& name.equals(((TextView) view).getText().toString().trim()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return "";
		}
		try {
			// Ids that are not in the resources, such as generated ones, yield "".
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The row of an adapter view that holds the given view, or null. */
	private static View rowOf(View view) {
		while (view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				// Returns the direct child of the adapter view, which is the row itself, even when
				// the match was a view nested inside it.
				return view;
			}
			view = (View) view.getParent();
		}
		return null;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ----- steps -----

	public AppHost click(String name) {
		View view = find(name);
		View row = rowOf(view);
		if (row != null) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			// A row is clicked through the adapter view, so the item click listener fires rather
			// than the row's own click.
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			// Climbs to the nearest clickable ancestor, so a label inside a clickable layout
			// clicks the layout. If none is clickable, the top view is clicked.
			while (!view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			view.performClick();
		}
		settle();
		return this;
	}

	public AppHost longClick(String name) {
		View view = find(name);
		View row = rowOf(view);
		if (row != null) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			// Long clicks on a row go straight to the list's item long-click listener.
			list.getOnItemLongClickListener().onItemLongClick(list, row, position,
					list.getItemIdAtPosition(position));
		} else {
			view.performLongClick();
		}
		settle();
		return this;
	}

	/** Taps data row n (from 0, after any header rows) of a list or grid. */
	public AppHost item(String listName, int n) {
		AdapterView<?> list = adapterView(find(listName));
		// Header rows shift the position, so n 2 under one header becomes position 3. Grids have
		// no headers.
		int position = n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.setSelection(position);
		// Settling after setSelection lets the list lay out the row before it is looked up as a
		// child.
		settle();
		// Child index is the adapter position minus the first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
		return this;
	}

	private static AdapterView<?> adapterView(View view) {
		if (view instanceof PullToRefreshBase) {
			return (AdapterView<?>) ((PullToRefreshBase<?>) view).getRefreshableView();
		}
		return (AdapterView<?>) view;
	}

	public AppHost type(String name, String text) {
		((TextView) find(name)).setText(text);
		settle();
		return this;
	}

	public AppHost key(int keyCode) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else {
			top().dispatchKeyEvent(down);
			top().dispatchKeyEvent(up);
		}
		settle();
		return this;
	}

	public AppHost tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		Activity activity = top();
		// The coordinates are in the activity window, and the up event comes 50 ms after the down.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		return this;
	}

	/** Drags a pull-to-refresh list down from its top (down) or up from its bottom. */
	public AppHost pull(String name, boolean down) {
		View view = find(name);
		if (!down) {
			AdapterView<?> list = adapterView(view);
			// Pulling up first scrolls to the last row, so the drag starts at the list's bottom.
			list.setSelection(list.getCount() - 1);
			settle();
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		// Starts 5 px inside the edge and moves 60% of the height in ten 20 ms steps. For example,
		// with height 1000 and top 100, a pull down goes from 105 to 705.
		float from = down ? at[1] + 5 : at[1] + view.getHeight() - 5;
		float by = (down ? 1 : -1) * view.getHeight() * 0.6f;
		long now = SystemClock.uptimeMillis();
		Activity activity = top();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE,
					x, from + by * i / 10, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x,
				from + by, 0));
		settle();
		return this;
	}

	public AppHost waitFor(long ms) {
		// Advances the main looper's clock by ms before settling, so delayed posts become due.
		ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(ms));
		settle();
		return this;
	}

	/** Performs one step of the run command's grammar. */
	public AppHost step(String step) {
		// Split at the first colon, so the argument may itself contain colons. A step with no
		// colon throws from substring.
		int colon = step.indexOf(':');
		String verb = step.substring(0, colon);
		String arg = step.substring(colon + 1);
		switch (verb) {
		case "click":
			return click(arg);
		case "longclick":
			return longClick(arg);
		case "item":
			return item(arg.substring(0, arg.indexOf('=')),
					Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
		case "type":
			return type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		case "key":
			// The key name is given without its prefix, so "key:BACK" sends KEYCODE_BACK.
			return key(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
		case "tap":
			return tap(Float.parseFloat(arg.split(",")[0]), Float.parseFloat(arg.split(",")[1]));
		case "pull":
			return pull(arg, true);
		case "pullup":
			return pull(arg, false);
		case "wait":
			return waitFor(Long.parseLong(arg));
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	// ----- description -----

	public String describe() {
		StringBuilder out = new StringBuilder();
		out.append("activity: ").append(top().getClass().getName()).append('\n');
		List<View> roots = roots();
		for (int i = 0; i < roots.size(); i++) {
			// With two roots the first is the dialog. A single root is always the activity.
			out.append(roots.size() == 2 && i == 0 ? "dialog:\n" : "screen:\n");
			describe(roots.get(i), "  ", out);
		}
		out.append("toast: ").append(toast()).append('\n');
		NotificationManager manager = (NotificationManager) app().getSystemService(
				Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
			out.append("notification ").append(posted.getId()).append(": ")
					.append(posted.getNotification().tickerText).append(" | ")
					.append(posted.getNotification().extras.getCharSequence("android.title")).append(" | ")
					.append(posted.getNotification().extras.getCharSequence("android.text"));
			if (posted.getNotification().contentView != null) {
				FrameLayout parent = new FrameLayout(app());
				// A custom notification layout is inflated into a throwaway parent, only to read
				// its texts.
				View content = posted.getNotification().contentView.apply(app(), parent);
				out.append(" |");
				texts(content, out);
			}
			out.append('\n');
		}
		return out.toString();
	}

	private void describe(View view, String indent, StringBuilder out) {
		if (!visible(view)) {
			return;
		}
		String id = idName(view);
		// Only views with an id or text are printed, and other containers add no line or indent.
		boolean shown = !id.isEmpty() || view instanceof TextView;
		if (shown) {
			out.append(indent).append(view.getClass().getSimpleName());
			if (!id.isEmpty()) {
				out.append(" #").append(id);
			}
			if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			if (view instanceof CompoundButton) {
				out.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
			}
			out.append('\n');
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Rows are labelled with the same numbering that item uses. With one header and
				// the first visible position at 0, child 0 is row -1 and child 1 is row 0.
				if (view instanceof AdapterView) {
					// Numbered as item: counts them, from 0 after any header rows
					out.append(indent).append("[row ").append(((AdapterView<?>) view).getFirstVisiblePosition()
							+ i - (view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0))
							.append("]\n");
				}
				describe(group.getChildAt(i), indent + (view instanceof AdapterView ? "  " : ""), out);
			}
		}
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(' ').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity and any dialog over it into a PNG file. */
	public void screenshot(File file) throws IOException {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
				Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			// Centers the dialog over the activity. For example, a 900x600 dialog on a 1080x1920
			// screen is drawn at offset 90, 660.
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f,
					(decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// Creates missing parent folders before the file is opened.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
