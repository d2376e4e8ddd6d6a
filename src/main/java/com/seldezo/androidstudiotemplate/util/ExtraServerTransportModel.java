/*
 * Holds the fields of one server response. tpid, name, point and the point expiry are stored as
 * received and decrypted through EncryptionUtil on every get. A null value, or an empty one for
 * the expiry, returns "" without decrypting. result returns "" for null, and errmsg is returned as
 * stored, null included.
 */
package com.seldezo.androidstudiotemplate.util;

public class ExtraServerTransportModel {
	private String tpid;
	private String name;
    private String result;
    private String errmsg;
    private String point;
    private String point_expire_dt;
    
	public String getTpid() {
		if (tpid == null)return "";
		return EncryptionUtil.decrypt(tpid);
	}
	public void setTpid(String tpid) {
		this.tpid = tpid;
	}
	public String getName() {
		if(name == null)return "";
		return EncryptionUtil.decrypt(name);
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResult() {
		if (result==null)return "";
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getErrmsg() {
		return errmsg;
	}
	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
	public String getPoint() {
		if(point == null) return "";
		return EncryptionUtil.decrypt(point);
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getPointExpireDt() {
		if(point_expire_dt==null||point_expire_dt.equals("")) return "";
		return EncryptionUtil.decrypt(point_expire_dt);
	}
	public void setPointExpireDt(String point_expire_dt) {
		this.point_expire_dt = point_expire_dt;
	}
}
