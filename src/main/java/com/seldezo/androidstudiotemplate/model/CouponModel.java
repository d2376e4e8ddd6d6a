/*
 * Holds one coupon from a cached response: its type, before and after display states, linked
 * brands, shops and belonging_to entries, and its dates as ISO 8601 strings. The start, limit and
 * created dates are parsed on first request and kept in fields, so every getter for one of those
 * dates shares a single parsed Date, and later changes to the string through a setter are not
 * picked up. updated_at and public_at are parsed on every call and give null when blank.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.util.CalendarUtilForAdam;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.IDGettable;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.util.CalendarUtil;
import com.quanovo.libv2.util.ISO8601Parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponModel extends BaseCacheModel {

	private CouponData data;

	public CouponData getData() {
		return data;
	}

	public void setData(CouponData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Calls toVerboseString on data, so data must be set first; lifelimit, size, offset,
		// status and statuscode come from BaseCacheModel.
		return "CouponModel [data=" + data.toVerboseString() + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * Non-static inner class, so each instance is created with an enclosing CouponModel.
	 */
	public class CouponData implements IDGettable, NewIconShowable {

		private String id;
		private String coupontype;
		private boolean shown;
		private String couponlimit;
		private String couponstart;
		private String updated_at;
		private String public_at;

		private CouponState before;

		private CouponState after;

		private ArrayList<BrandData> brands;
		private ArrayList<ShopListModel.ShopData> shops;
		private ArrayList<Belonging_to> belonging_to;
		
		private String created_at;
		/**
		 * Caches for the parsed dates; null means not parsed yet, and only the getters below fill
		 * them.
		 */
		private Date createdAtInDate = null;
		private Date couponstartInDate = null;
		private Date couponlimitInDate = null;

		
		/**
		 * True only for the exact string "manytimes"; calling equals on the literal makes a null
		 * coupontype return false instead of throwing.
		 */
		public boolean canUseManyTimes() {
			return "manytimes".equals(coupontype);
		}
		/**
		 * Parses couponstart once, then reuses the cached Date; the text form comes from
		 * CalendarUtilForAdam.
		 */
		public String getStartDateString() {
			if (couponstartInDate == null) {
				couponstartInDate = ISO8601Parser.parse(couponstart);
			}
			return CalendarUtilForAdam.getDateStringSDF(couponstartInDate);
		}
		public String getStartDateStringForCoupon() {
			if (couponstartInDate == null) {
				couponstartInDate = ISO8601Parser.parse(couponstart);
			}
			// A new formatter on each call uses the default locale and time zone and prints year,
			// month and day with kanji separators and zero padding, so month 3 and day 5 print as
			// 03 and 05.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			return sdf.format(couponstartInDate);
		}
		public String getStartWeekStirng() {
			if (couponstartInDate == null) {
				couponstartInDate = ISO8601Parser.parse(couponstart);
			}
			return CalendarUtil.getWeekStirng(couponstartInDate);
		}
		/**
		 * Shares couponlimitInDate with the other three limit getters, so the string is parsed
		 * only by whichever of them runs first.
		 */
		public String getLimitDateString() {
			if (couponlimitInDate == null) {
				couponlimitInDate = ISO8601Parser.parse(couponlimit);
			}
			return CalendarUtilForAdam.getDateStringSDF(couponlimitInDate);
		}

		public String getLimitDateStringForCoupon() {
			if (couponlimitInDate == null) {
				couponlimitInDate = ISO8601Parser.parse(couponlimit);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			return sdf.format(couponlimitInDate);
		}
		public String getLimitWeekStirng() {
			if (couponlimitInDate == null) {
				couponlimitInDate = ISO8601Parser.parse(couponlimit);
			}
			return CalendarUtil.getWeekStirng(couponlimitInDate);
		}

		/**
		 * Returns the cached Date object itself; mutating it changes what the start string and
		 * week getters print afterwards.
		 */
		public Date getCouponstartInDate() {
			if (couponstartInDate == null) {
				couponstartInDate = ISO8601Parser.parse(couponstart);
			}
			return couponstartInDate;
		}
		public Date getCouponlimitInDate() {
			if (couponlimitInDate == null) {
				couponlimitInDate = ISO8601Parser.parse(couponlimit);
			}
			return couponlimitInDate;
		}

		public Date getCreatedAtInDate() {
			if (createdAtInDate == null) {
				createdAtInDate = ISO8601Parser.parse(created_at);
			}
			return createdAtInDate;
		}
		/**
		 * Parses on each call, and returns null for a null or empty string without calling the
		 * parser.
		 */
		public Date getUpdatedAtInDate() {
			if (updated_at == null || "".equals(updated_at)){
				return null;
			} else {
				return ISO8601Parser.parse(updated_at);
			}
		}

		public Date getPublicAtInDate() {
			if (public_at == null || "".equals(public_at)){
				return null;
			} else {
				return ISO8601Parser.parse(public_at);
			}
		}
		
		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCoupontype() {
			return coupontype;
		}

		public void setCoupontype(String coupontype) {
			this.coupontype = coupontype;
		}

		public boolean isShown() {
			return shown;
		}

		public void setShown(boolean shown) {
			this.shown = shown;
		}

		public String getCouponlimit() {
			return couponlimit;
		}

		public void setCouponlimit(String couponlimit) {
			this.couponlimit = couponlimit;
		}

		public String getCouponstart() {
			return couponstart;
		}

		public void setCouponstart(String couponstart) {
			this.couponstart = couponstart;
		}

		public CouponState getBefore() {
			return before;
		}

		public void setBefore(CouponState before) {
			this.before = before;
		}

		public CouponState getAfter() {
			return after;
		}

		public void setAfter(CouponState after) {
			this.after = after;
		}

		@Override
		public String getCreated_at() {
			return created_at;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}
		public String getUpdated_at() {
			return updated_at;
		}

		public void setUpdated_at(String updated_at) {
			this.updated_at = updated_at;
		}
		public String getPublic_at() {
			return public_at;
		}

		public void setPublic_at(String public_at) {
			this.public_at = public_at;
		}

		/**
		 * Prints only the before state's title, so before must be non-null.
		 */
		public String toString(){
			
			return before.getTitle() ;
		}
		
		/**
		 * Returns the public_at date alone, which is null whenever public_at is null or empty.
		 */
		@Override
		public Date getPublicAtOrCreatedAtInDate() {
			return getPublicAtInDate();
		}

		public ArrayList<BrandData> getBrands() {
			return brands;
		}
		public ArrayList<ShopListModel.ShopData> getShops() {
			return shops;
		}

		public void setShops(ArrayList<ShopListModel.ShopData> shops) {
			this.shops = shops;
		}

		public void setBrands(ArrayList<BrandData> brands) {
			this.brands = brands;
		}

		public ArrayList<Belonging_to> getBelonging_to() {
			return belonging_to;
		}

		public void setBelonging_to(ArrayList<Belonging_to> belonging_to) {
			this.belonging_to = belonging_to;
		}
		/**
		 * Shows couponlimitInDate as cached, which stays null until one of the limit getters has
		 * run.
		 */
		public String toVerboseString() {
			return "CouponData [id=" + id + ", coupontype=" + coupontype
					+ ", shown=" + shown + ", couponlimit=" + couponlimit
					+ ", couponlimitDate=" + couponlimitInDate + ", before=" + before
					+ ", after=" + after
					+ "]";
		}
	}

	/**
	 * One display state of a coupon, holding image URL, title, message and comment; CouponData
	 * keeps one in before and one in after.
	 */
	public class CouponState {
		private String imageurl;
		private String title;
		private String message;
		private String comment;

		public String getImageurl() {
			return imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		@Override
		public String toString() {
			return "CouponState [imageurl=" + imageurl + ", title=" + title
					+ ", message=" + message + ", comment=" + comment + "]";
		}
	}

}
