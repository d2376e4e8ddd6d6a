/*
 * Stores an RSS element as parallel lists of attribute names and values and of child element names
 * and values. The value at index i belongs to the name at index i. The lookups return the value
 * for the first matching name, or null when a list is missing, the name is absent or the value
 * list is too short. getElementInDate parses an element value with ISO8601Parser.
 */
package com.quanovo.libv2.model;

import com.quanovo.libv2.util.ISO8601Parser;

import java.util.ArrayList;
import java.util.Date;

/**
 * レスポンスをビューで再利用できるようにするクラス
 */
public class RSSElementModel {

	private ArrayList<String> attributeNames;
	private ArrayList<String> attributeValues;
	private ArrayList<String> elementNames;
	private ArrayList<String> elementValues;
	
	public ArrayList<String> getAttributeNames() {
		return attributeNames;
	}
	
	public void setAttributeNames(ArrayList<String> attributeNames) {
		this.attributeNames = attributeNames;
	}
	
	public ArrayList<String> getAttributeValues() {
		return attributeValues;
	}
	
	public void setAttributeValues(ArrayList<String> attributeValues) {
		this.attributeValues = attributeValues;
	}
	
	public ArrayList<String> getElementNames() {
		return elementNames;
	}
	
	public void setElementNames(ArrayList<String> elementNames) {
		this.elementNames = elementNames;
	}
	
	public ArrayList<String> getElementValues() {
		return elementValues;
	}
	
	public void setElementValues(ArrayList<String> elementValues) {
		this.elementValues = elementValues;
	}
	
	public String getAttributeValue(String name){
		if(attributeNames == null || attributeValues == null) return null;
		// indexOf finds the first match, so later values for a repeated name cannot be reached by
		// name.
		int index = attributeNames.indexOf(name);
		// A value list shorter than the name list gives null rather than an exception.
		if(index < 0 || index >= attributeValues.size()){
			return null;
		}
		return attributeValues.get(index);
	}
	
	/**
	 * Same lookup as getAttributeValue, over the element lists. Example: names [title, link] and
	 * values [A, B] give B for "link".
	 */
	public String getElementValue(String name){
		if(elementNames == null || elementValues == null) return null;
		int index = elementNames.indexOf(name);
		if(index < 0 || index >= elementValues.size()){
			return null;
		}
		return elementValues.get(index);
	}
	
	public Date getElementInDate(String name){
		String kiji = getElementValue(name);
		// A missing element returns null without calling the parser.
		if( kiji == null ){
			return null;
		}
		return ISO8601Parser.parse( kiji );
	}
}
