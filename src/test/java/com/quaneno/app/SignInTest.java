package com.quaneno.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInReachesHome() {
        Intent next = TestSupport.signIn("ravi", "ravi@123");
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
    }
}
