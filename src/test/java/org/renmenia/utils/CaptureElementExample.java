package org.renmenia.utils;

import java.io.File;

import org.openqa.selenium.By;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/** Example: args URL SELECTOR FILE; writes a PNG of the element that the CSS selector finds. */
public class CaptureElementExample {

	public static void main(String[] args) {
		ChromeDriver driver = new ChromeDriver(new ChromeOptions().addArguments("--headless=new", "--no-sandbox", "--disable-dev-shm-usage"));
		try {
			driver.get(args[0]);
			File fileToSave = new File(args[2]);
			TakeElementScreenShot.setDriver(driver);
			TakeElementScreenShot.captureElement(driver.findElement(By.cssSelector(args[1])), fileToSave);
			System.out.println(fileToSave.getAbsolutePath());
		} finally {
			driver.quit();
		}
	}
}
