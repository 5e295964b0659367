package com.lanveria.lordland.mini;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric the way the launcher does and prints its log: not a test, it
 * asserts nothing. README: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		System.out.println("==== launcher: LoginAcitivity");
		LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		System.out.println("==== LoginAcitivity started " + next.getComponent().getClassName()
				+ ", finishing: " + login.isFinishing());
		ActivityController<Game> game = Robolectric.buildActivity(Game.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("==== Game resumed, start screen showing: "
				+ game.get().mStartDialog.isShowing());
		game.pause().stop().destroy();
		System.out.println("==== Game destroyed");
	}
}
