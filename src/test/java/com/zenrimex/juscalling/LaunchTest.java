package com.zenrimex.juscalling;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenrimex.juscalling.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher shows, then the login screen after its delay. */
public class LaunchTest extends AppTestBase {
    @Test
    public void splashOpensLoginAfterItsDelay() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        idleFor(3900);
        assertTrue(nextStarted() == null);
        idleFor(200);
        LoginActivity login = startedActivity(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(login.findViewById(R.id.phone).isShown());
    }
}
