package com.velvenex.swn.smartwearnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P4ScratchTest {
    @Test
    public void explore() throws Exception {
        AppUtils.putBooleanPref(null, "sendInitDatatoWeardone", true);
        AppUtils.putBooleanPref(null, "isWatchConnected", true);
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        AppUtils.sendLocal(phone, "PhoneActivity", "Message", "refreshfragment");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = phone.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        System.out.println("FRAG " + f);
        System.out.println("SET " + AppUtils.getStringPref(null, "ItemPageSet1", "<none>"));
        dump(f.getView(), "");
    }
    void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " tag=" + v.getTag() + " click=" + v.hasOnClickListeners());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
