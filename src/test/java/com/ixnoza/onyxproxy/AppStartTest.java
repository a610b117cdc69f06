package com.ixnoza.onyxproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ixnoza.onyxproxy.Models.ProxyModel;
import com.ixnoza.onyxproxy.Services.DataDirector;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppStartTest extends AppTestBase {

    @Test
    public void startPrefetchesProxiesFromRealm() {
        mApplication app = (mApplication) RuntimeEnvironment.getApplication();
        idle();
        List<ProxyModel> received = new ArrayList<>();
        DataDirector.getInstance(app).subscribeCallback(received::addAll);
        DataDirector.getInstance(app).fetchData(false);
        assertFalse(received.isEmpty());
        for (ProxyModel proxy : received) {
            assertTrue(proxy.location, proxy.priority >= 0);
        }
        assertEquals(0, gist.getRequestCount());
    }
}
