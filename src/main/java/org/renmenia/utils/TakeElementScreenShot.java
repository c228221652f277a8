/*
 * Crops a single web element out of a browser screenshot and saves it as a PNG. All state is
 * static, so the constructor and setDriver change the driver for every caller, and a driver must
 * be set before captureElement runs. captureElement checks its inputs, maximizes the window and
 * waits for the element to be visible. On Chrome it first scrolls so the element lies in the
 * viewport. extractAndSaveElement then cuts the element's rectangle out of the screenshot.
 */
package org.renmenia.utils;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class TakeElementScreenShot {
	
	static WebDriver driver;
	/**
	 * Timeout in seconds, passed to WebDriverWait.
	 */
	static int waitTime = 10;
	
	public TakeElementScreenShot(WebDriver inputDriver) {
		setDriver(inputDriver);
	}

	public static int getWaitTime() {
		return waitTime;
	}

	public static void setWaitTime(int inputWaitTime) {
		waitTime = inputWaitTime;
	}

	public static WebDriver getDriver() {
		return driver;
	}

	public static void setDriver(WebDriver inputDriver) {
		driver = inputDriver;
	}

	private static boolean isCurrentDriverChrome() {
		// True for ChromeDriver and its subclasses; any other driver type keeps the element's page
		// Y as the crop offset.
		if(ChromeDriver.class.isAssignableFrom(driver.getClass()))
			return true;
		else
			return false;
	}

	public static void captureElement(WebElement elementToCapture, File fileToSave) {
		if (driver == null)
			throw new RuntimeException("Driver object is null. Set the driver object by using setDriver or constructor");
		if (elementToCapture == null)
			throw new RuntimeException("Webelement is null");
		driver.manage().window().maximize();
		waitForElementToBeVisible(elementToCapture);
		int elementYPositionInViewPort = getYPositionOfWebElement(elementToCapture);
		if (isCurrentDriverChrome()) {
			// Chrome only captures the viewport, so scroll the element into the captured area
			int numOfScrollsToReachElement = getYPositionOfWebElement(elementToCapture) / getHeightOfBrowser();
			int scrollByY = numOfScrollsToReachElement * getHeightOfBrowser();
			scrollForChrome(elementToCapture, scrollByY);
			// Uses the offset actually reached, since the browser may scroll less than requested
			// near the page bottom; in the example above this gives 1700 - 1600 = 100.
			elementYPositionInViewPort = getYPositionOfWebElement(elementToCapture) - getScrollYOfBrowser();
		}

		extractAndSaveElement(elementToCapture, captureFullPageScreenshot(), elementYPositionInViewPort,fileToSave);

	}

	private static void extractAndSaveElement(WebElement elementToCapture, File fullPageScreenshot,
			int elementYPositionInViewPort, File fileToSave) {
		Rectangle rect = new Rectangle(elementToCapture.getSize().getWidth(),
				elementToCapture.getSize().getHeight());
		BufferedImage dest = null;
		try {
			BufferedImage img = ImageIO.read(fullPageScreenshot);
			// getSubimage throws RasterFormatException when the element's rectangle extends past
			// the screenshot's edges.
			dest = img.getSubimage(getXPositionOfWebElement(elementToCapture), elementYPositionInViewPort, rect.width, rect.height);
			ImageIO.write(dest, "png", fileToSave);
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		}
	}

	private static void scrollForChrome(WebElement elementToCapture, int scrollByY) {
		((JavascriptExecutor) driver).executeScript("window.scrollTo(0,0)");
		scrollBy(0, scrollByY);
	}

	private static File captureFullPageScreenshot() {
		File tmpFile;
		try {
			tmpFile = File.createTempFile("screenshot", ".jpg");
			// The temp file is deleted and its path dropped; the file returned is the one the
			// driver writes, marked for deletion when the JVM exits.
			tmpFile.delete();
			tmpFile = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
			tmpFile.deleteOnExit();
			return tmpFile;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void waitForElementToBeVisible(WebElement elementToCapture) {
		WebDriverWait wait = new WebDriverWait(driver, getWaitTime());
		wait.until(ExpectedConditions.visibilityOf(elementToCapture));
	}

	private static void scrollBy(int x, int y) {
		((JavascriptExecutor) driver).executeScript("window.scrollBy(" + x + "," + y + ")");
	}

	private static int getXPositionOfWebElement(WebElement elementToCapture) {
		return elementToCapture.getLocation().getX();
	}

	private static int getYPositionOfWebElement(WebElement elementToCapture) {
		return elementToCapture.getLocation().getY();
	}

	private static int getHeightOfBrowser() {
		Long height = (Long) ((JavascriptExecutor) driver).executeScript("return window.innerHeight");
		return height.intValue();
	}

	private static int getScrollYOfBrowser() {
		// Read as Number because the offset may come back as a Long or a Double.
		Number scrollY = (Number) ((JavascriptExecutor) driver).executeScript("return window.pageYOffset");
		return scrollY.intValue();
	}

	

}
