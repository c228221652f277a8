/*
 * Tests share one headless Chrome through TakeElementScreenShot's static driver and wait time, and
 * the @After hook resets both so a test that swaps the driver or shortens the wait cannot affect
 * later tests. Each page is a data URL of absolutely placed solid-colour blocks, and each capture
 * is checked for the element's exact size and a single colour in every pixel. Cases cover blocks
 * near the top, near the screen height and far down the page, a block a timer reveals late, a
 * block that never shows, and a null driver or element.
 */
package org.renmenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.events.EventFiringWebDriver;

public class TakeElementScreenShotTest {

	static ChromeDriver chrome;

	@BeforeClass
	public static void startChrome() {
		chrome = new ChromeDriver(new ChromeOptions().addArguments("--headless=new", "--no-sandbox", "--disable-dev-shm-usage"));
	}

	@AfterClass
	public static void quitChrome() {
		chrome.quit();
	}

	@After
	public void restoreSharedDriverAndWaitTime() {
		TakeElementScreenShot.setDriver(chrome);
		TakeElementScreenShot.setWaitTime(10);
	}

	private static String block(String id, String color, int width, int height, String top) {
		// The id is left unquoted and top is a raw string, so callers can append further CSS after
		// the offset, such as ";display:none".
		return "<div id=" + id + " style='position:absolute;left:20px;width:" + width + "px;height:" + height + "px;background:" + color + ";top:" + top + "'></div>";
	}

	private static void load(String body) {
		// Zero margin makes block offsets equal page coordinates, and the 5000px body makes the
		// page scrollable far past one screen.
		chrome.get("data:text/html,<body style='margin:0;height:5000px;width:5000px'>" + body + "</body>");
	}

	private static void assertCapturedBlock(String id, int rgb) throws Exception {
		WebElement element = chrome.findElement(By.id(id));
		File file = File.createTempFile(id, ".png");
		file.deleteOnExit();
		TakeElementScreenShot.captureElement(element, file);
		BufferedImage image = ImageIO.read(file);
		assertEquals(element.getSize().getWidth(), image.getWidth());
		assertEquals(element.getSize().getHeight(), image.getHeight());
		// Masking with 0xffffff drops the alpha byte, so only RGB is compared; for example, opaque
		// red 0xffff0000 becomes 0xff0000.
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				assertEquals(id + " at " + x + "," + y, rgb, image.getRGB(x, y) & 0xffffff);
	}

	@Test
	public void chromeCapturesBlocksAnywhereOnThePageInARow() throws Exception {
		TakeElementScreenShot.setDriver(chrome);
		load(block("red", "red", 200, 50, "100px") + block("cyan", "cyan", 90, 30, "0")
				+ block("blue", "blue", 300, 80, "2500px") + block("yellow", "yellow", 100, 40, "4960px")
				+ "<script>cyan.style.top = (screen.availHeight - 40) + 'px'</script>");
		assertCapturedBlock("red", 0xff0000);
		assertCapturedBlock("cyan", 0x00ffff);
		assertCapturedBlock("blue", 0x0000ff);
		assertCapturedBlock("yellow", 0xffff00);
		// Capturing red again after the far-down yellow checks that a block near the top still
		// crops correctly once later captures have run.
		assertCapturedBlock("red", 0xff0000);
	}

	private static void loadLateAndNeverShownBlocks() {
		// Green becomes visible after 1500 ms, inside the 10-second default wait, while "never"
		// stays hidden.
		load(block("green", "lime", 120, 40, "300px;display:none") + block("never", "red", 10, 10, "0;display:none")
				+ "<script>setTimeout(function() { green.style.display = 'block' }, 1500)</script>");
	}

	@Test
	public void otherDriversCropAtThePagePositionOfABlockShownDuringTheWait() throws Exception {
		// Wrapping chrome means the driver is no longer a ChromeDriver instance.
		TakeElementScreenShot.setDriver(new EventFiringWebDriver(chrome));
		loadLateAndNeverShownBlocks();
		assertCapturedBlock("green", 0x00ff00);
	}

	@Test
	public void captureTimesOutWhenTheElementNeverShows() {
		TakeElementScreenShot.setDriver(chrome);
		// With a one-second wait, the hidden block cannot become visible in time, so the capture
		// must fail.
		TakeElementScreenShot.setWaitTime(1);
		loadLateAndNeverShownBlocks();
		WebElement never = chrome.findElement(By.id("never"));
		assertThrows(TimeoutException.class, () -> TakeElementScreenShot.captureElement(never, new File("never.png")));
	}

	@Test
	public void captureRefusesMissingDriverOrElement() {
		// The null driver is reported even though the element is null too, so the driver is
		// checked first.
		TakeElementScreenShot.setDriver(null);
		RuntimeException noDriver = assertThrows(RuntimeException.class, () -> TakeElementScreenShot.captureElement(null, null));
		assertTrue(noDriver.getMessage().startsWith("Driver object is null"));
		TakeElementScreenShot.setDriver(chrome);
		RuntimeException noElement = assertThrows(RuntimeException.class, () -> TakeElementScreenShot.captureElement(null, null));
		assertEquals("Webelement is null", noElement.getMessage());
	}
}
