/*
 * Robolectric tests for the app's helper classes and reply parsers: the input validators, stored
 * preferences, the Gson helpers, storage paths and free space, device and MAC ids, and parsing of
 * status/data replies. Storage and Wi-Fi state are set through shadows of Environment, StatFs,
 * WifiManager and WifiInfo, each test setting what it needs. The storage test relies on external
 * storage not being mounted by default.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.base.core.HttpResult;
import com.base.core.MeiTu;
import com.base.core.TabData;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void matchFilterAcceptsOnlyWellFormedInput() {
        // isEmail rejects a missing "@", a one-letter top-level domain, an underscore in the
        // domain and a 21-character local part, while an 8-character one passes.
        assertTrue(MatchFilter.isEmail("john.doe@example.com"));
        assertFalse(MatchFilter.isEmail("john.doe.example.com"));
        assertFalse(MatchFilter.isEmail("john@example.c"));
        assertFalse(MatchFilter.isEmail("john@example.c_m"));
        assertFalse(MatchFilter.isEmail("averyveryverylongname@example.com"));
        // isPassword accepts six letters and digits, and rejects five or an underscore.
        assertTrue(MatchFilter.isPassword("abc123"));
        assertFalse(MatchFilter.isPassword("abc12"));
        assertFalse(MatchFilter.isPassword("abc_123"));
        // isPhone wants 11 digits starting with 1.
        assertTrue(MatchFilter.isPhone("13800138000"));
        assertFalse(MatchFilter.isPhone("23800138000"));
        assertFalse(MatchFilter.isPhone("1380013800"));
        // isCode wants exactly four digits, and a leading zero is allowed.
        assertTrue(MatchFilter.isCode("0421"));
        assertFalse(MatchFilter.isCode("04a1"));
        assertFalse(MatchFilter.isCode("042"));
    }

    @Test
    public void sharedPreferencesReadBackWhatWasSaved() {
        // Fresh preferences report a first run until saveIsFirst stores false.
        assertTrue(SharedPrerencesUtil.isFirst(context));
        SharedPrerencesUtil.saveIsFirst(context, false);
        assertFalse(SharedPrerencesUtil.isFirst(context));
        SharedPrerencesUtil.saveUserMsg(context, "user");
        SharedPrerencesUtil.saveCoupon(context, "coupon");
        SharedPrerencesUtil.saveBanner(context, "banner");
        SharedPrerencesUtil.saveFlow(context, "flow");
        assertEquals("user", SharedPrerencesUtil.getUserMsg(context));
        assertEquals("coupon", SharedPrerencesUtil.getCoupon(context));
        assertEquals("banner", SharedPrerencesUtil.getBanner(context));
        assertEquals("flow", SharedPrerencesUtil.getFlow(context));
    }

    @Test
    public void gsonWritesPrettyOrCompactAndReadsByClassOrType() {
        Map<String, Integer> map = Map.of("a", 1);
        // The one-argument form pretty-prints with a two-space indent, and passing false gives
        // compact output.
        assertEquals("{\n  \"a\": 1\n}", GsonUtils.toJson(map));
        assertEquals("{\"a\":1}", GsonUtils.toJson(map, false));
        // Read into a raw Map, Gson gives numbers as Double, hence 1.0.
        assertEquals(1.0, GsonUtils.fromJson("{\"a\": 1}", Map.class).get("a"));
        // The TypeToken keeps the generic type, so the elements come back as Integer.
        List<Integer> list = GsonUtils.fromJson("[1, 2]", new TypeToken<List<Integer>>() {
        }.getType());
        assertEquals(List.of(1, 2), list);
    }

    @Test
    public void storageFollowsStateAndFallsBackToFilesFolder() {
        // When not mounted, storage is unavailable, the size is -1 and the path falls back to the
        // app's files folder.
        assertFalse(StorageUtils.isExternalStorageAvailable());
        assertEquals(-1, StorageUtils.getExternalStorageAvailableSize());
        assertEquals(context.getFilesDir().getPath(), StorageUtils.getStoragePath(context));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(StorageUtils.isExternalStorageAvailable());
        // Read-only storage counts as available but still falls back to the files folder, so only
        // MEDIA_MOUNTED selects external storage.
        assertEquals(context.getFilesDir().getPath(), StorageUtils.getStoragePath(context));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = Environment.getExternalStorageDirectory();
        // Registers 100 blocks, 50 free and 20 available; the size is available blocks times the
        // 4096-byte block size, 20 × 4096 = 81920.
        ShadowStatFs.registerStats(external, 100, 50, 20);
        assertEquals(external.getPath(), StorageUtils.getStoragePath(context));
        assertEquals(20L * 4096, StorageUtils.getExternalStorageAvailableSize());
        assertEquals(20L * 4096, StorageUtils.getAvailableStorageSize(context));
    }

    @Test
    public void shareToolsReadDeviceIds() throws Exception {
        // \w also matches letters beyond hex, so this checks only the 8-4-4-4-12 shape of the id.
        assertTrue(ShareTools.getDeviceUuid(context).matches("\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12}"));

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("12:34:56:78:9a:bc");
        shadowOf(wifi).setConnectionInfo(info);
        // The MAC comes back as set on the connection info.
        assertEquals("12:34:56:78:9a:bc", ShareTools.getWifiMacAddress(context));

        File wlan0 = new File("/sys/class/net/wlan0/address");
        // The expected value comes from the host's own file, or null where that file is absent.
        assertEquals(wlan0.exists() ? Files.readAllLines(wlan0.toPath()).get(0).trim() : null,
                ShareTools.getWlanMacAddress());
    }

    @Test
    public void backendRepliesParseOrGiveNull() {
        HttpResult result = HttpResult.jsonToHttpResult("{\"status\": 200, \"data\": [{\"id\": 3, \"text\": \"壁纸\"}]}");
        assertEquals(200, result.getStatus());
        // getData yields a value that TabData.jsonToData accepts, so a tab list parses in two
        // steps.
        List<TabData> tabs = TabData.jsonToData(result.getData());
        assertEquals(3, tabs.get(0).getId());
        assertEquals("壁纸", tabs.get(0).getText());
        assertEquals("http://x/1.png", MeiTu.jsonToData("[{\"url\": \"http://x/1.png\"}]").get(0).getUrl());
        // Non-JSON input, or an object where an array is expected, gives null rather than an
        // exception.
        assertNull(HttpResult.jsonToHttpResult("<html>502 Bad Gateway</html>"));
        assertNull(TabData.jsonToData("{\"id\": 1}"));
        assertNull(MeiTu.jsonToData("not json"));
    }
}
