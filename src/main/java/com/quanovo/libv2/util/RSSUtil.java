/*
 * Converts an HTTP response body holding RSS XML into a JSON string. The body is read as UTF-8 and
 * parsed into a DOM. The rss version, the first channel element and every item element are then
 * copied into a BaseRSSModel, which JSON.encode serializes. getElementDetail flattens one element
 * into parallel lists of attribute names and values and of child element names and text. A body
 * starting with { or [, or one that fails to parse as XML, is returned as read.
 */
package com.quanovo.libv2.util;

import com.quanovo.libv2.model.BaseRSSModel;
import com.quanovo.libv2.model.RSSElementModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RSSUtil {
	private static final String TAG = "RSSUtil";

	/**
	 * 取得したRSSをJSON文字列として返す
	 * 
	 * @param response
	 *            HttpEntity
	 * @return JSON文字列
	 */
	public static String RSStoJson(HttpEntity response) {
		BaseRSSModel baseItem = new BaseRSSModel();

		String result = "";
		try {
			// Failure to read the entity is the only case that returns null.
			result = EntityUtils.toString(response, "UTF-8");
		} catch (ParseException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 未対応のパーサでは設定を省略する
		}
		try {
			// 初期値がjsonの場合xmlとして解析するとエラーになる
			if (!result.trim().startsWith("{")
					&& !result.trim().startsWith("[")) {
				DocumentBuilder builder = factory.newDocumentBuilder();
				ByteArrayInputStream stream = new ByteArrayInputStream(
						result.getBytes("UTF-8"));
				InputSource is = new InputSource(stream);
				doc = builder.parse(is);
			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// doc stays null for JSON-looking bodies and for any parse or encoding failure above, and
		// result then still holds the raw body text.
		if (doc != null) {
			try {
				// 1.0 is the fallback when the document has no rss element or that element has no
				// version attribute.
				baseItem.setVersion("1.0");

				// getElementsByTagName searches the whole document in document order, so only the
				// first rss and channel elements are used even if more exist.
				NodeList list = doc.getElementsByTagName("rss");
				if (list != null && list.getLength() > 0) {
					Node rssNode = list.item(0);
					if (rssNode != null) {
						NamedNodeMap attributes = rssNode.getAttributes();
						Node versionNode = attributes.getNamedItem("version");
						if (versionNode != null) {
							baseItem.setVersion(versionNode.getNodeValue());
						}
					}
				}

				list = doc.getElementsByTagName("channel");
				if (list != null && list.getLength() > 0) {
					RSSElementModel element = getElementDetail(list.item(0));
					baseItem.setChannel(element);

				}

				list = doc.getElementsByTagName("item");
				if (list != null && list.getLength() > 0) {
					ArrayList<RSSElementModel> articles = new ArrayList<RSSElementModel>();
					for (int i = 0; i < list.getLength(); i++) {
						RSSElementModel element = getElementDetail(list.item(i));
						if (element != null) {
							articles.add(element);
						}
					}
					baseItem.setItems(articles);
				}

				baseItem.setStatuscode(200);
			} catch (ParseException e) {
				// On this exception the status is 400, but the partly filled model is still
				// encoded.
				baseItem.setStatuscode(400);
				e.printStackTrace();
			}

			result = JSON.encode(baseItem);
		}

		return result;
	}

	/**
	 * Returns null only for a null node; otherwise attribute and child lists line up by index,
	 * e.g. <item><title>A</title><link>B</link></item> gives element names [title, link] and
	 * values [A, B].
	 */
	private static RSSElementModel getElementDetail(Node node) {
		if (node == null) {
			return null;
		}
		RSSElementModel item = new RSSElementModel();
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> attributes = new ArrayList<String>();
		ArrayList<String> elements = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		NamedNodeMap atts = node.getAttributes();
		if (atts != null) {
			for (int j = 0; j < atts.getLength(); j++) {
				Node att = atts.item(j);
				keys.add(att.getNodeName());
				attributes.add(att.getNodeValue());
			}
		}

		NodeList list = node.getChildNodes();
		if (list != null) {
			for (int j = 0; j < list.getLength(); j++) {
				Node childNode = list.item(j);
				// Only element children count, so whitespace text between tags is skipped;
				// repeated names such as two category tags each get their own entry.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					// item要素は別に取得するため除外する
					if (!"item".equals(childNode.getNodeName())) {
						elements.add(childNode.getNodeName());
						values.add(childNode.getTextContent());
						Log.d(TAG, "name:" + childNode.getNodeName() + " value:"
								+ childNode.getTextContent());
					}
				}
			}
		}
		// 属性名の一覧と値を格納
		if (keys.size() > 0) {
			item.setAttributeNames(keys);
			item.setAttributeValues(attributes);
		}

		// 子要素名の一覧とその値を格納
		if (elements.size() > 0) {
			item.setElementNames(elements);
			item.setElementValues(values);
		}
		return item;
	}

}
