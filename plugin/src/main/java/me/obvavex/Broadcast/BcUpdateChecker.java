package me.obvavex.Broadcast;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BcUpdateChecker {

	private static final Main plugin = Main.getInstance();
	private static URL filesFeed;
	private static String version;
	private static String link;
	private static boolean isUpdateNeeded = false;
	private static boolean isUpdateBeta = false;

	// Simple method for checking if there is an Update
	public static void checkUpdate() {
		// The default feed applies only while no URL is set. If setURL failed, filesFeed stays
		// null.
		if (BcUpdateChecker.filesFeed == null) {
			BcUpdateChecker
					.setURL("http://dev.bukkit.org/server-mods/broad-cast/files.rss");
		}
		try (InputStream input = BcUpdateChecker.filesFeed.openConnection()
					.getInputStream()) {
			// the feed is remote, so external entities are not resolved
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			Document document = factory.newDocumentBuilder().parse(input);
			// The first item is taken as the latest file. With no items this is null, and the
			// resulting exception ends up in the catch below.
			Node latestFile = document.getElementsByTagName("item").item(0);
			// Indexes 1 and 3 assume whitespace text nodes sit between the child elements of the
			// item, so the wanted elements fall on odd positions.
			NodeList children = latestFile.getChildNodes();
			if (children.item(1).getTextContent().contains("BETA")) {
				BcUpdateChecker.isUpdateBeta = true;
			}
			// strip letters, spaces, underscores and dots so the versions compare as numbers
			BcUpdateChecker.version = children.item(1).getTextContent()
					.replaceAll("[a-zA-Z _.]", "");
			BcUpdateChecker.link = children.item(3).getTextContent();
			BcMessages.sendDebugInfo("latest version: "
					+ BcUpdateChecker.version, BcMessages.Priority.MEDIUM);
			BcMessages.sendDebugInfo(
					"this version: "
							+ BcUpdateChecker.plugin.getDescription()
									.getVersion(), BcMessages.Priority.MEDIUM);
			// Both versions are parsed only when the strings differ, and compared part by part, so
			// 1.10 is newer than 1.9 and older than 2. A parse failure goes to the catch and leaves
			// isUpdateNeeded unchanged.
			if (!(BcUpdateChecker.version.equals(BcUpdateChecker.plugin
					.getDescription().getVersion()))) {
				String thisVersion = BcUpdateChecker.plugin.getDescription()
						.getVersion().replaceAll("[a-zA-Z_]", "");
				BcMessages.sendDebugInfo("this version to parse: "
						+ thisVersion, BcMessages.Priority.MEDIUM);
				String[] newParts = children.item(1).getTextContent().replaceAll("[a-zA-Z _]", "").split("\\.");
				String[] thisParts = thisVersion.split("\\.");
				for (int i = 0; i < Math.max(newParts.length, thisParts.length); i++) {
					int newV = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
					int thisV = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
					if (thisV > newV) {
						// this version is newer than the latest release
						break;
					} else if (thisV < newV) {
						// Nothing here resets the flags to false, so once set they stay true for later
						// checks.
						BcUpdateChecker.isUpdateNeeded = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			BcMessages.sendDebugWarning(
					"Something went wrong when checking for an update", e,
					BcMessages.Priority.HIGH);
		}
	}

	// Setters and getters
	public static void setURL(String url) {
		try {
			BcUpdateChecker.filesFeed = new URL(url);
		} catch (MalformedURLException e) {
			BcMessages.sendDebugWarning("Unable to set filesFeed url", e,
					BcMessages.Priority.MEDIUM);
		}
	}

	public static boolean isUpdateNeeded() {
		BcMessages.sendDebugInfo("update needed: "
				+ BcUpdateChecker.isUpdateNeeded,
				BcMessages.Priority.MEDIUM);
		return BcUpdateChecker.isUpdateNeeded;
	}

	public static boolean isUpdateBeta() {
		return BcUpdateChecker.isUpdateBeta;
	}

	public static String getVersion() {
		return BcUpdateChecker.version;
	}

	public static String getLink() {
		return BcUpdateChecker.link;
	}
}
