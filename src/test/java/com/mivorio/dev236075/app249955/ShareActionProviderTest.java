/*
 * Robolectric tests of the share chooser and its ranking history. Two text/plain ACTION_SEND
 * targets are registered on the shadow package manager. One test clicks the second entry of a
 * ShareActionProvider's chooser, then checks the started intent and the new ranking. The other
 * drives ActivityHistoryModel directly, waits for its XML file, and polls a model over a copy of
 * that file until the same target ranks first.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.actionbarsherlock.app.SherlockActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

	/**
	 * Empty subclass so buildActivity has a concrete activity with a Sherlock action bar;
	 * Robolectric can only instantiate it because it is public and static.
	 */
	public static class HostActivity extends SherlockActivity {
	}

	@Test
	public void chooserListsSendTargetsAndRanksThePickedOneFirst() throws Exception {
		// setup() runs create, start and resume, so the action bar used below exists.
		SherlockActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		registerSendTarget(packageManager, new ComponentName("org.example.mail", "org.example.mail.ComposeActivity"));
		registerSendTarget(packageManager, new ComponentName("org.example.chat", "org.example.chat.ShareActivity"));

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "Episode 1");
		// Menus build their action providers on the action bar's themed context.
		ShareActionProvider provider = new ShareActionProvider(activity.getSupportActionBar().getThemedContext());
		// A file of its own keeps this ranking apart from the other test's files.
		provider.setShareHistoryFileName("share_test_history.xml");
		provider.setShareIntent(send);
		ActivityChooserView chooser = (ActivityChooserView) provider.onCreateActionView();
		activity.setContentView(chooser);
		shadowOf(Looper.getMainLooper()).idle();

		chooser.findViewById(R.id.abs__expand_activities_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = chooser.getListPopupWindow().getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the target ranked second before the pick.
		ResolveInfo last = (ResolveInfo) list.getAdapter().getItem(1);

		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals("Episode 1", started.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(last.activityInfo.name, started.getComponent().getClassName());
		ActivityHistoryModel history = ActivityHistoryModel.getInstance(activity, "share_test_history.xml");
		// The default activity is the top-ranked one, so equality shows the pick moved from second
		// to first.
		assertEquals(last, history.getDefaultActivity());
	}

	@Test
	public void rankingIsReadBackFromTheHistoryFile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		registerSendTarget(packageManager, new ComponentName("org.example.mail", "org.example.mail.ComposeActivity"));
		registerSendTarget(packageManager, new ComponentName("org.example.chat", "org.example.chat.ShareActivity"));
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");

		ActivityHistoryModel written = ActivityHistoryModel.getInstance(app, "written_history.xml");
		written.setIntent(send);
		// Read before choosing, since choosing reorders the list.
		ResolveInfo picked = written.getActivity(1);
		written.chooseActivity(1);
		File file = app.getFileStreamPath("written_history.xml");
		// One five-second deadline bounds both polling loops below.
		long deadline = System.currentTimeMillis() + 5000;
		// Waiting for the closing tag, not just the file, keeps a half-written file from being
		// copied.
		while (!(file.exists() && new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("</historical-records>"))) {
			assertTrue("history not written", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}

		// A model over a copy of the file ranks the same choice first once its history is read.
		Files.copy(file.toPath(), app.getFileStreamPath("read_history.xml").toPath());
		ActivityHistoryModel read = ActivityHistoryModel.getInstance(app, "read_history.xml");
		read.setIntent(new Intent(send));
		// Names are compared because each model resolves its own ResolveInfo objects; idling lets
		// work posted to the main thread run.
		while (!picked.activityInfo.name.equals(read.getDefaultActivity().activityInfo.name)) {
			assertTrue("history not read", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void registerSendTarget(ShadowPackageManager packageManager, ComponentName component) throws Exception {
		packageManager.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		// Implicit intents that start activities only match filters with CATEGORY_DEFAULT, so
		// without it neither target would be listed.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		packageManager.addIntentFilterForActivity(component, filter);
	}
}
