package com.seldezo.androidstudiotemplate.model;

/**
 * A brand; id, name, images and the follow flags come from ContentData.
 */
public class BrandData extends ContentData {
	private String english_name;

	public String getEnglish_name() {
		return english_name;
	}
	public void setEnglish_name(String english_name) {
		this.english_name = english_name;
	}

	/**
	 * The image at index, or null when the brand has no image there.
	 */
	public ImageData getImageData(int index) {
		// Out-of-range or missing images give null instead of throwing, so callers only check for
		// null.
		if (images == null || index < 0 || index >= images.size()) {
			return null;
		}
		return images.get(index);
	}
}
