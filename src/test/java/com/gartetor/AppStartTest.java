/*
 * Robolectric tests of app start-up and exit on MainActivity. The first test checks the launcher
 * text, the files written under the home folder, and that the injector's "uniqueId" equals
 * BaseRoboApplication.UNIQUE_ID. The second checks that leaving the launcher deletes a backdated
 * icon while a fresh one stays.
 */
package com.gartetor;

import android.app.Activity;

import com.elnoren.util.ConstantModule;
import com.gartetor.ui.MainActivity;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void applicationStartsAndLauncherShows() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Launch.texts(main).contains("SuperLib"));

		File home = ConstantModule.homeFolder;
		assertTrue(new File(home, ".nomedia").isFile());
		assertEquals(BaseRoboApplication.UNIQUE_ID,
				new String(java.nio.file.Files.readAllBytes(new File(home, "device/device.txt").toPath())));
		File version = new File(home, "resources/version");
		// Resource and skin files are written in the background, so the test polls up to 100 times
		// at 50 ms each, about five seconds, before asserting.
		for (int i = 0; i < 100 && !(version.length() > 0 && new File(home, "skin_res/README").isFile()); i++) {
			Thread.sleep(50);
		}
		assertEquals("1", new String(java.nio.file.Files.readAllBytes(version.toPath())));
		assertTrue(new File(home, "skin_res/README").isFile());

		assertEquals(BaseRoboApplication.UNIQUE_ID, RoboGuice.getInjector(RuntimeEnvironment.getApplication())
				.getInstance(Key.get(String.class, Names.named("uniqueId"))));
	}

	@Test
	public void leavingTheLauncherExitsAndDeletesDatedIcons() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File icons = new File(ConstantModule.homeFolder, "icons");
		icons.mkdirs();
		File dated = new File(icons, "old.png");
		File fresh = new File(icons, "new.png");
		dated.createNewFile();
		fresh.createNewFile();
		// Backdating by 31 days makes one icon dated, while the other keeps the current time.
		dated.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);

		main.onBackPressed();
		for (int i = 0; i < 100 && dated.exists(); i++) {
			Launch.settle();
		}
		assertFalse(dated.exists());
		assertTrue(fresh.exists());
	}
}
