/*
 * Cached response holding a list of ItemData, each extending ContentData with product fields,
 * nested products, power types and used_by entries. dataToVerboseString joins each item's verbose
 * text inside braces for toString. getPowertypeId maps an image object id back to the power type
 * whose image URL contains it, searching the item's own power types first and then those of each
 * product.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class ItemListModel extends BaseCacheModel {
	private ArrayList<ItemData> data;

	public ArrayList<ItemData> getData() {
		return data;
	}

	public void setData(ArrayList<ItemData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ItemListModel [data=" + dataToVerboseString() + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}
	/**
	 * Returns null, not "{}", when data is null; an empty list gives "{}". Item strings are
	 * appended with no separator between them.
	 */
	public String dataToVerboseString() {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder("{");
		for (ItemData item: data) {
			sb.append(item.toVerboseString());
		}
		sb.append("}");
		return sb.toString();
	}

	
	public class ItemData extends ContentData{
		private String product_number;

		public String getProduct_name() {
			return product_name;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public String getProduct_number() {
			return product_number;
		}

		public void setProduct_number(String product_number) {
			this.product_number = product_number;
		}

		public Integer getPrice() {
			return price;
		}

		public void setPrice(Integer price) {
			this.price = price;
		}

		public Integer getSell_price() {
			return sell_price;
		}

		public void setSell_price(Integer sell_price) {
			this.sell_price = sell_price;
		}

		public Integer getSale_price() {
			return sale_price;
		}

		public void setSale_price(Integer sale_price) {
			this.sale_price = sale_price;
		}

		public String getMaterial() {
			return material;
		}

		public void setMaterial(String material) {
			this.material = material;
		}

		public String getCountry_of_origin() {
			return country_of_origin;
		}

		public void setCountry_of_origin(String country_of_origin) {
			this.country_of_origin = country_of_origin;
		}

		public boolean isOn_sale() {
			return on_sale;
		}

		public void setOn_sale(boolean on_sale) {
			this.on_sale = on_sale;
		}

		public String getProduct_size() {
			return product_size;
		}

		public void setProduct_size(String product_size) {
			this.product_size = product_size;
		}

		/**
		 * Both accessors use the url field declared in this class.
		 */
		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public void setUrl(String url) {
			this.url = url;
		}
		private String product_name;
		private Integer price;
		private Integer sell_price;
		private Integer sale_price;
		private String material;
		private String country_of_origin;
		private boolean on_sale;
		private String product_size;
		private String url;
		private ArrayList<ProductData> products;
		private ArrayList<PowertypeData> powertypes;
		private ArrayList<UsedByModel> used_by;
		
		public ArrayList<ProductData> getProducts() {
			return this.products;
		}

		public void setProducts(ArrayList<ProductData> shopSales) {
			this.products = shopSales;
		}

		public ArrayList<PowertypeData> getPowertypes() {
			return this.powertypes;
		}

		public void setPowertypes(ArrayList<PowertypeData> powertypes) {
			this.powertypes = powertypes;
		}

		public ArrayList<UsedByModel> getUsed_by() {
			return used_by;
		}

		public void setUsed_by(ArrayList<UsedByModel> used_by) {
			this.used_by = used_by;
		}

		/**
		 * Returns the id of the power type owning a matching image, or an empty string when no
		 * image URL contains objectId. powertypes, products and each product's power type list
		 * must be non-null; a power type whose images list is null is skipped.
		 */
		public String getPowertypeId(String objectId) {

			// 該当データがない場合は空文字とする
			String powerTypeId = "";

			// 親アイテムからIDを取得
			for (PowertypeData powertype : this.powertypes) {

				if (powertype.getImages() != null) {
					for (ImageData image : powertype.getImages()) {
						// contains is a substring test, so an objectId that is part of a longer id
						// in the URL also matches.
						if (image.getUrl().contains(objectId)) {
							// Once powerTypeId is non-empty it is not overwritten: if a parent
							// power type P and a product power type Q both have an image URL
							// containing objectId, the result is P's id.
							if (powerTypeId.equals("")) {
								powerTypeId = powertype.getId();
							}
						}
					}
				}
			}

			// 子アイテムからIDを取得
			for (ProductData product : this.products) {

				for (PowertypeData powertype : product.getPowertypes()) {

					if (powertype.getImages() != null) {
						for (ImageData image : powertype.getImages()) {
							if (image.getUrl().contains(objectId)) {
								if (powerTypeId.equals("")) {
									powerTypeId = powertype.getId();
								}
							}
						}
					}
				}

			}

			return powerTypeId;

		}

		/**
		 * Debug text of the product fields and content fields; products, powertypes, used_by and
		 * sale_price are left out.
		 */
		public String toVarboseString() {
			return "ItemData [product_name=" + product_name
					+ ", product_number=" + product_number + ", price="
					+ price + ", sell_price=" + sell_price + ", material="
					+ material + ", country_of_origin=" + country_of_origin
					+ ", on_sale=" + on_sale + ", product_size=" + product_size
					+ ", id=" + id + ", type=" + type + ", content=" + content
					+ ", title=" + title + ", brands=" + brands + ", images="
					+ images + ", links=" + links + ", public_at=" + public_at
					+ "]";
		}
		
	}

	/**
	 * Entry of an item's used_by list, adding status, class and resource ids to what ContentData
	 * holds.
	 */
	public class UsedByModel extends ContentData {
		String status_id;
		String class_id;
		String resource;
		public String getStatus_id() {
			return status_id;
		}
		public void setStatus_id(String status_id) {
			this.status_id = status_id;
		}
		public String getClass_id() {
			return class_id;
		}
		public void setClass_id(String class_id) {
			this.class_id = class_id;
		}
		public String getResource() {
			return resource;
		}
		public void setResource(String resource) {
			this.resource = resource;
		}
	}

}
