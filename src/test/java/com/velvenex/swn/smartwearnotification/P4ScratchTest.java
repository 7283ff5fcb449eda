package com.velvenex.swn.smartwearnotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P4ScratchTest {
    @Test
    public void explore() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        System.out.println("ID " + c.getResources().getIdentifier("general", "string", c.getPackageName()) + " pkg=" + c.getPackageName() + " R=" + R.string.general);
        System.out.println("ID2 " + c.getResources().getIdentifier("com.velvenex.swn.smartwearnotification:string/general", null, null));
        System.out.println("folders " + AppUtils.listAssetFiles(c, "newicons"));
        System.out.println("saves " + Utils.getStorageDir(c, "/sws/saves/"));
    }
}
