package com.dorraria.itlp.cycii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.utils.TAppUpdateInfo;
import com.tencent.stat.StatConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TApplicationStartTest extends TCentreServerTestBase {
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		// This hides the base class's empty-data startDefaultServer, so this class's server has
		// the newer entry with ForceInstallFlag false and the older one with true.
		startServer("{\"ServerType\": 2, \"AppUpdate\": {\"VersionList\": ["
				+ "{\"Version\": \"v2.2.0 Build 120\", \"ShortDescribe\": \"newest\", \"PublishDate\": \"2026-12-01\", \"ForceInstallFlag\": \"false\", \"Type\": \"Release\", \"SetupUrl\": \"cycii-2.2.0.apk\"},"
				+ "{\"Version\": \"v2.1.0 Build 110\", \"ShortDescribe\": \"older\", \"PublishDate\": \"2026-06-01\", \"ForceInstallFlag\": \"true\", \"Type\": \"Release\", \"SetupUrl\": \"cycii-2.1.0.apk\"}]}}");
	}

	@Test
	public void startsAgainstTheServerAndKnowsItsType() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TApplication);
		TCyCenterSever.TServerConfig mConfig = TCyCenterSever.instance().getServerConfig(false);
		assertEquals(2, mConfig.ServerType);
		assertEquals(3, mConfig.ConfirmState);
		assertEquals(2, TBusiness.configManager().getAppServerType());
		// A test server selects the test statistics key.
		assertEquals("MTA_APP_KEY_TEST", StatConfig.getAppKey(null));

		assertTrue(TBusiness.configManager().notifyServerHeartbeat(null, "Main"));
		assertTrue(FServer.heartbeats() > 0);
	}

	@Test
	public void downloadsTheAppUpdateInfo() {
		TError mError = new TError();
		TAppUpdateInfo mInfo = TBusiness.configManager().getAppUpdateInfo(2, mError);
		// The error message is the assertion's message, so a failed download shows why.
		assertNotNull(mError.ErrorMessage, mInfo);
		TAppUpdateInfo.TCheckVersionResult mResult = mInfo.checkVersion(TBusiness.configManager().appCurrVersion());
		assertTrue(mResult.OldFlag);
		// v2.1.0, newer than the running v2.0.0 too, is forced.
		assertTrue(mResult.ForceFlag);
		assertEquals("v2.2.0 Build 120", mResult.Version.toString());
		// The setup URL is the server's URL, then Update/Install/, then the entry's SetupUrl.
		assertEquals(FServer.url() + "Update/Install/cycii-2.2.0.apk", mResult.SetupUrl);
	}
}
