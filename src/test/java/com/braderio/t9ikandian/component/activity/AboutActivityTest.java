/*
 * Sets up AboutActivity, adds or omits a phone client in SocketHandler, and posts connection flags
 * through CallbackRegistry, then checks whether the screen finishes and with result code 258.
 * tearDown unregisters the activity and removes the phone, because both registries are singletons
 * shared across tests.
 */
package com.braderio.t9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braderio.t9ikandian.tv.component.service.CallbackRegistry;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * About closes on a phone's connect event, only while a phone is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * The same joined host and port key is used for addClient and removeClient, so teardown
     * removes exactly the entry a test added.
     */
    private static final String PHONE = SocketHandler.joinPair("127.0.0.1", "50000");
    private ActivityController<AboutActivity> controller;
    private AboutActivity about;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AboutActivity.class).setup();
        about = controller.get();
    }

    @After
    public void tearDown() {
        CallbackRegistry.getInstance().unregister(about);
        SocketHandler.getInstance().removeClient(PHONE);
    }

    private void post(boolean connected) {
        // Idling after the post lets delivery on the main looper run before the assertions.
        CallbackRegistry.getInstance().post(connected);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectWhileAPhoneIsConnectedClosesWith258() {
        SocketHandler.getInstance().addClient(PHONE, null);

        post(true);

        assertTrue(about.isFinishing());
        assertEquals(258, shadowOf(about).getResultCode());
    }

    @Test
    public void connectAfterAPauseAndResumeStillCloses() {
        SocketHandler.getInstance().addClient(PHONE, null);
        // The pause and resume show that the activity's registration survives a pause.
        controller.pause().resume();

        post(true);

        assertTrue(about.isFinishing());
    }

    @Test
    public void staysOnADisconnectAndWithoutAPhone() {
        // A disconnect never closes the screen; a connect with no phone added also leaves it open.
        post(false);
        assertFalse(about.isFinishing());

        post(true);
        assertFalse(about.isFinishing());
    }
}
