/*
 * Turns a downloaded campaign document into a Campaign. parse walks the XML with a pull parser,
 * opening a new App at each <app>, filling it from the child elements and adding it at </app>. Any
 * exception or failed check makes parse return null, which the loader reports as a parse failure.
 * parsePlain reads an older semicolon-separated text format into the same structure.
 */
package com.veldanix.promotion;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CampaignParser {
	String content;
	
	public CampaignParser(String content) {
		this.content = content;
	}

	public Campaign parse(){
		try {
			Campaign campaign = new Campaign();
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(content.getBytes("UTF-8")), "UTF-8" );
           
            Campaign.App app = null;
            int eventType = parser.getEventType();
            // Holds the most recent TEXT event; each recognised closing tag consumes it and resets
            // it to null, so a value cannot leak into the next field.
            String text = null;
            
            /*
             * 		<app>
             * 			<id>text</id>
             * 			<image>url</image>
             * 			<package>name</package>
             * 			<repeat>int</repeat>
             * 			<video>url</video>
             * 			<headerimage>url</headerimage>
             * 			<logoimage>url</logoimage>
             * 			<playimage>url</playimage>
             * 			<videoresolution>widthxheight</videoresolution>
             * 		</app>
             * 
             */
            while (eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG: {
						if (parser.getName().equals("app"))
							app = new Campaign.App(campaign);
						break;
					}
					case XmlPullParser.END_TAG: {
						// An app is added only when its closing tag is reached, so an <app> cut
						// off before </app> is dropped.
						if (parser.getName().equals("app")) {
							assert (app != null);
							campaign.addApp(app);
							app = null;
						} else if (parser.getName().equals("id")) {
							assert (app != null && text != null);
							app.setId(text);
							text = null;
						} else if (parser.getName().equals("repeat")) {
							// This explicit throw checks even when Java assertions are disabled,
							// and the multi-catch below turns it into a null result.
							if (app == null || text == null) throw new AssertionError();
							// A non-numeric <repeat> throws NumberFormatException, which also
							// makes the whole parse return null.
							app.setDisplayLimit(Integer.parseInt(text));
							text = null;
						} else if (parser.getName().equals("image")) {
							if (app == null || text == null) throw new AssertionError();
							app.setImageUrl(text);
							text = null;
						} else if (parser.getName().equals("package")) {
							assert (app != null && text != null);
							app.setPackageName(text);
							text = null;
						} else if (parser.getName().equals("video")) {
							if (app == null || text == null) throw new AssertionError();
							app.setVideoUrl(text);
							text = null;
						} else if (parser.getName().equals("headerimage")) {
							if (app == null || text == null) throw new AssertionError();
							app.setHeaderImageUrl(text);
							text = null;
						} else if (parser.getName().equals("logoimage")) {
							if (app == null || text == null) throw new AssertionError();
							app.setLogoImageUrl(text);
							text = null;
						} else if (parser.getName().equals("playimage")) {
							if (app == null || text == null) throw new AssertionError();
							app.setPlayImageUrl(text);
							text = null;
						} else if (parser.getName().equals("videoresolution")) {
							assert (app != null && text != null);
							// Lower-casing lets "640X480" and "640x480" both split into width 640
							// and height 480; a value with no "x" leaves one part and fails the
							// parse.
							String[] resolution = text.toLowerCase().split("x");
							app.setVideoWidth(Integer.parseInt(resolution[0]));
							app.setVideoHeight(Integer.parseInt(resolution[1]));
							text = null;
						}
						break;
					}
					case XmlPullParser.TEXT:
						// Whitespace between elements is also reported as TEXT and overwrites this
						// value, which is why each field reads it at its own closing tag.
						text = parser.getText();
						break;
				}
				
				eventType = parser.next();
			}
			
			return campaign;
		} catch (Exception | AssertionError e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// Format: Id:<id>; Repeat:<count>; Link:<url>;Itunesid:<url>; Image:<url>;Appname:<name>;
	private Campaign parsePlain() {
		Campaign campaign = new Campaign();
		// s marks the start of the current record; every field is searched from s, and the added
		// constants skip the label lengths ("Id:" is 3, "Repeat:" is 7, and so on).
		int s = 0;
		int e = content.indexOf("Id:", s);
		while (e >= 0) {			
			e = content.indexOf(";", e);
			// Example: for "Id:7;Repeat:3;" this takes "7" from just after "Id:" up to the first
			// semicolon.
			String id = content.substring(content.indexOf("Id:", s) + 3, e);
			
			e = content.indexOf("Repeat:", s);
			String displayLimit = content.substring(e + 7, content.indexOf(";", e));
			
			e = content.indexOf("Link:", s);
			String storeUrl = content.substring(e + 5, content.indexOf(";", e));
			
			e = content.indexOf("Itunesid:", s);
			String itunesUrl = content.substring(e + 9, content.indexOf(";", e));
			
			e = content.indexOf("Image:", s);
			String imageUrl = content.substring(e + 6, content.indexOf(";", e));
			
			e = content.indexOf("Appname:", s);
			String appName = content.substring(e + 8, content.indexOf(";", e));
			
			// The Itunesid value is stored as the app's package name.
			Campaign.App app = new Campaign.App(campaign, id, appName, itunesUrl, imageUrl);
			app.setDisplayLimit(Integer.parseInt(displayLimit));
			campaign.addApp(app);
			
			// Moves s past the semicolon that ends the Appname field, so the next search finds the
			// following record's "Id:".
			s = content.indexOf(";", e) + 1;
			e = content.indexOf("Id:", s);
		}
		
		return campaign;
	}
}
