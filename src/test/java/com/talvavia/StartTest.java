package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void splashOpensTheStartPageWithItsSixTiles() {
		SplashScreen splash = start(SplashScreen.class);
		StartActivity startActivity = next(splash, StartActivity.class);
		assertTrue(splash.isFinishing());
		int[] tiles = { R.id.relativeLayoutProducts, R.id.relativeLayoutMyTalvavia, R.id.relativeLayoutNews,
				R.id.relativeLayoutSupport, R.id.relativeLayoutPartnerSearch, R.id.relativeLayoutSettings };
		for (int tile : tiles)
			assertNotNull(startActivity.findViewById(R.id.relativeLayoutContent).findViewById(tile));
		assertEquals(6, tiles.length);
	}
}
