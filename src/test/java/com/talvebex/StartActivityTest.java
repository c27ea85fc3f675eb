package com.talvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvebex.entity.CnfEntity;
import com.talvebex.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startLoadsTheConfigAndOpensMain() {
		MainActivity main = AppTestSupport.startApp();
		assertTrue(new FileHelper(main).read("livecfge.txt").contains("cnf_filename"));
		CnfEntity cnf = main.getSettingCnf();
		assertTrue(cnf.isDefalut());
		assertEquals("http://cfg-server.example/", main.getApiDomain());
	}
}
