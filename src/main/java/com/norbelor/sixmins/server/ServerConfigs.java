package com.norbelor.sixmins.server;

/**
 * Addresses of the server's requests. SERVER_URL is the one setting; its default is the server
 * stand-in on this machine.
 */
public class ServerConfigs {
	public static String SERVER_URL = "http://127.0.0.1:8090/";

	public String getData() {
		return SERVER_URL + "lessons";
	}

	public String checkUpdate(String version) {
		return SERVER_URL + "update?version=" + version;
	}

	public String loadapp(String os) {
		return SERVER_URL + "apps?type_os=" + os;
	}

	public String getChannelOfID() {
		return SERVER_URL + "channels";
	}

	public String getCountry() {
		return SERVER_URL + "countries";
	}

	public String getVideos() {
		return SERVER_URL + "videos";
	}

	public String getQuiz() {
		return SERVER_URL + "quiz";
	}

	public String searchWord() {
		return SERVER_URL + "words";
	}

	// media files: icons, thumbnails and audio
	public static String getMedia() {
		return SERVER_URL + "media/";
	}
}
