/*
 * Runs GooglePlayDownloadActivity under Robolectric, once with the expansion file in the OBB
 * folder and once without it. With the file, the activity must pass its launch extras on to
 * Pandemic and finish. Without it, the activity must show the missing path and start nothing.
 */
package com.jalrilor.pandemic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayDownloadActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private File obbFile;
	/**
	 * The extra lets the first test check that the launch extras reach the game's intent.
	 */
	private final Intent launch = new Intent(context, GooglePlayDownloadActivity.class).putExtra("from", "notification");

	@Before
	public void mountExternalStorage() {
		// Mounts external storage so that getObbDir gives a folder where the test can create the
		// file.
		ShadowEnvironment.addExternalDir("sdcard");
		obbFile = new File(context.getObbDir(), context.getString(R.string.main_expansion_name));
	}

	@Test
	public void expansionFilePresentStartsTheGameWithTheExtras() throws Exception {
		// The rest of the test assumes the build names an expansion file.
		assertTrue(GooglePlayDownloadActivity.needExpansionPack(context));
		assertTrue(obbFile.createNewFile());
		GooglePlayDownloadActivity activity = Robolectric.buildActivity(GooglePlayDownloadActivity.class, launch).setup().get();

		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(Pandemic.class.getName(), game.getComponent().getClassName());
		assertEquals("notification", game.getStringExtra("from"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void expansionFileMissingIsShownWithItsPath() {
		obbFile.delete(); // Robolectric keeps external storage from one test to the next
		GooglePlayDownloadActivity activity = Robolectric.buildActivity(GooglePlayDownloadActivity.class, launch).setup().get();

		// The activity sets a bare TextView as its content, so the message is the first child of
		// android.R.id.content.
		TextView message = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(context.getString(R.string.expansion_missing, obbFile.getPath()), message.getText().toString());
		// Null means no activity was started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
