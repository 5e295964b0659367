/*
 * Downloads an XML document from a URL on a new thread and flattens one part of it into a JSON
 * string. The path it follows is the first "alipay" element, then its first "response", then its
 * first "databizcore". Each child element of that last node becomes a key, and its text content
 * becomes the value. The JSON string, or "" on any failure, goes to Lua with the URL through the
 * ContentZFBComplete table and NativeEvent.onContentZFBComplete.
 */
package com.lanveria.iap.alixpay;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetZFBUserTag implements Runnable{

	private String surl;

	/**
	 * Stores the URL; nothing is fetched until execute or run.
	 */
	public GetZFBUserTag(String url){
		surl = url;
	}

	private void postResult(final String result) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The URL is sent back with the result so Lua can match a reply to its request.
				Dict.setString("ContentZFBComplete", "url", surl);
				Dict.setString("ContentZFBComplete", "result", result);
				Sys.callLua("NativeEvent.onContentZFBComplete");
			}
		};
		AppActivity.getInstance().runOnLuaThread(r);
	}

	public void execute(){
		// Runs the download off the caller's thread; calling run directly would block the caller
		// instead.
		new Thread(this).start();
	}

	public void run(){
		try{
			URL url = new URL(surl);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream xmlPullIs = conn.getInputStream();
			String result = "";
			try{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
				// do not resolve external entities from the downloaded document
				documentBuilder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document document = documentBuilder.parse( xmlPullIs );
				// If any element on the path is missing, item(0) gives null, the cast call throws,
				// and the inner catch sets the result to "".
				Node alipay = document.getElementsByTagName("alipay").item(0);
				Node response = ((Element)alipay).getElementsByTagName("response").item(0);
				Node databizcore = ((Element)response).getElementsByTagName("databizcore").item(0);
				JSONObject json = new JSONObject();
				NodeList nl = ((Element)databizcore).getChildNodes();
				// Only Element children count; whitespace text is skipped. A repeated name keeps
				// the last value, so <a>1</a><a>2</a> gives {"a":"2"}.
				for(int i=0;i<nl.getLength();i++){
					Node node = nl.item(i);
					if(node instanceof Element){
						Element element = (Element)node;
						String name = element.getNodeName();
						json.put(name, element.getTextContent());
					}
				}
				result = json.toString();
			}catch(Exception e){
				// A parse failure still closes the stream and posts a result.
				result = "";
			}
			try{
				xmlPullIs.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			postResult(result);
		}catch(Exception e){
			// Failures opening or reading the connection skip parsing; Lua gets "".
			postResult("");
		}
	}
}
