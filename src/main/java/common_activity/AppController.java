package common_activity;

/**
 * Analytics hooks of the info screen; no analytics service is used, so they do nothing.
 */
public class AppController {

	public static void sendAnalyticMoTrang(String screenName) {
	}

	public static void sendAnalyticTrongTrang(String action) {
	}
}
