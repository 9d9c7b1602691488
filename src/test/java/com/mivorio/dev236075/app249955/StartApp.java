/*
 * Runs the app headless under Robolectric against a local PodcastHost. It resolves the screen to
 * open and registers already-created AudioCacheService and AudioService instances so that binds
 * and start intents reach them. It then builds the activity and, for 100 rounds, delivers newly
 * started services and drains the main looper. Finally it prints the visible texts and draws the
 * decor view into a PNG; native graphics mode and the 320x1200dp qualifier make that a real
 * picture of a tall screen.
 */
package com.mivorio.dev236075.app249955;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: mvn -B test -Dtest=StartApp [-Dactivity=Name]. Starts the podcast
 * host stand-in, launches the manifest's MAIN/LAUNCHER activity (or the named one), runs the services
 * it binds and starts, prints the texts the screen shows and writes target/screen-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1200dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The default port, because the app's track addresses name it; a port already in use makes
		// start throw.
		PodcastHost host = PodcastHost.start(PodcastHost.defaultPort());
		System.out.println("Podcast host stand-in on port " + host.getPort());
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (name == null || name.isEmpty()) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// Needs a MAIN/LAUNCHER activity in this package; with none, launcher is null here.
			ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
			name = launcher.activityInfo.name;
		} else if (!name.contains(".")) {
			// A bare name gets the package prefix: Podcast4366 becomes
			// com.mivorio.dev236075.app249955.Podcast4366, while a dotted name is used as given.
			name = app.getPackageName() + "." + name;
		}
		intent.setClassName(app, name);
		Map<String, Service> bound = new HashMap<>();
		// The map is keyed by class name, so runStartedServices sends start intents to these same
		// instances rather than new ones.
		bind(app, bound, new Intent(AudioCacheService.START_ACTION, null, app, AudioCacheService.class), Robolectric.buildService(AudioCacheService.class).create().get());
		bind(app, bound, new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, app, AudioService.class), Robolectric.buildService(AudioService.class).create().get());
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		// At least two seconds of 20 ms sleeps, so network threads can finish and hand their
		// results to the looper.
		for (int i = 0; i < 100; i++) {
			runStartedServices(app, bound);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		View decor = activity.getWindow().getDecorView();
		System.out.println("Screen " + name + ":");
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Named by the simple class name, e.g. target/screen-Podcast4366.png; the target folder
		// must already exist for the stream to open.
		File png = new File("target", "screen-" + name.substring(name.lastIndexOf('.') + 1) + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
		host.stop();
	}

	private static void bind(Application app, Map<String, Service> bound, Intent intent, Service service) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new ServiceBinder(service));
		bound.put(intent.getComponent().getClassName(), service);
	}

	/**
	 * Hands each intent the screen started to its service: the bound ones take it as a start
	 * command, an IntentService handles it at once.
	 */
	private static void runStartedServices(Application app, Map<String, Service> bound) throws Exception {
		Intent intent;
		// Pops started intents in order until none remain.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (bound.containsKey(name)) {
				// Always flags 0 and start id 1.
				bound.get(name).onStartCommand(intent, 0, 1);
			} else {
				// Any service that is not bound must be an IntentService, or asSubclass throws.
				Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
				IntentService service = Robolectric.buildIntentService(type, intent).create().get();
				// getDeclaredMethod finds only a method the class itself declares, and
				// onHandleIntent is protected, hence setAccessible.
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				// Runs on this thread, not on an IntentService worker.
				handle.invoke(service, intent);
			}
		}
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
