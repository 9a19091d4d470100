import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashGoesToMenuByItself() {
		App app = Phone.start();
		assertTrue(Phone.current() instanceof SplashScreen);
		assertTrue(Phone.waitFor(MenuScreen.class, 8000) instanceof MenuScreen);
	}
}
