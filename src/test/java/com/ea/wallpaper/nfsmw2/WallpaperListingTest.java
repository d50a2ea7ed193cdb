/*
 * Checks the manifest entry through Robolectric's PackageManager. Exactly one service answers the
 * live wallpaper intent: NFSMW2, guarded by BIND_WALLPAPER and labelled with
 * R.string.wallpaper_nfsmw2. Its wallpaper metadata, read by WallpaperInfo, must give the
 * description string and a thumbnail.
 */
package com.ea.wallpaper.nfsmw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system lists the service as a live wallpaper, with its description and thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListingTest {

    @Test
    public void systemListsTheServiceAsALiveWallpaper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        // GET_META_DATA is needed so that the result carries the service metadata that
        // WallpaperInfo parses.
        List<ResolveInfo> found = pm.queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);

        assertEquals(1, found.size());
        ResolveInfo info = found.get(0);
        assertEquals(NFSMW2.class.getName(), info.serviceInfo.name);
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
        assertEquals(context.getString(R.string.wallpaper_nfsmw2), info.loadLabel(pm).toString());

        // The constructor throws if the wallpaper metadata is missing or cannot be parsed, which
        // fails the test.
        WallpaperInfo wallpaper = new WallpaperInfo(context, info);
        assertEquals(context.getString(R.string.wallpaper_description),
                wallpaper.loadDescription(pm).toString());
        assertNotNull(wallpaper.loadThumbnail(pm));
    }
}
