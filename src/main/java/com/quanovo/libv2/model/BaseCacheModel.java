/*
 * Holds the fields every response model shares: cache lifetime in seconds, size, offset and total
 * counts, status text and code, and system and maintenance notices, with plain accessors.
 * getLifeLimitInLong turns the lifetime into an absolute expiry time in milliseconds. isSuccess
 * treats codes 200 and 201 as success. Subclasses in this package add a data field and read these
 * protected fields in their own toString.
 */
package com.quanovo.libv2.model;

/**
 * キャッシュ機能の元となる部分です。そのまま使用することはないでしょう。<br>
 *
 */
public class BaseCacheModel {

	private static final String TAG = "BaseCacheModel";
	
	protected String lifelimit;//キャッシュの有効期限、秒数。
	protected int size;
	protected int offset;
	protected int total;
	protected String status;
	protected int statuscode;//通信結果
	
	protected String system_status;//システムの状態
	protected String cause;//システムの停止理由
	protected boolean maintenance_undergoing;//サービスの休止有無
	protected String maintenance_undergoing_type;//サービスの休止・制限種別"type"
	protected String maintenance_message;//サービスの休止のお知らせ
	protected String maintenance_start;//サービスの休止開始予定時刻
	protected String maintenance_end;//サービスの休止終了予定時刻


	/**ミリ秒単位でのキャッシュの有効期限を取得する<br>
	 * 有効期限に値が設定されていない場合は「0」となる<br>
	 * @return キャッシュの有効期限、ミリ秒。
	 */
	public long getLifeLimitInLong(){
		// A missing lifetime is stored back as "0", so afterwards getLifelimit returns "0" rather
		// than null.
		if(lifelimit == null){
			lifelimit = "0";
		}
		long current = System.currentTimeMillis();
		// Long.valueOf throws NumberFormatException on non-numeric text. Example: "120" gives now
		// + 120000, and "0" gives the current time.
		long limit = Long.valueOf(lifelimit) * 1000L;
		return current + limit;
	}
	
	public boolean isSuccess(){
		// Only 200 and 201 count as success. Any other code, including the default 0, does not.
		return statuscode==200 || statuscode==201;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(int statuscode) {
		this.statuscode = statuscode;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getLifelimit() {
		return lifelimit;
	}

	public void setLifelimit(String lifelimit) {
		this.lifelimit = lifelimit;
	}



	public String getSystem_status() {
		return system_status;
	}



	public void setSystem_status(String system_status) {
		this.system_status = system_status;
	}



	public String getCause() {
		return cause;
	}



	public void setCause(String cause) {
		this.cause = cause;
	}



	public boolean isMaintenance_undergoing() {
		return maintenance_undergoing;
	}



	public void setMaintenance_undergoing(boolean maintenance_undergoing) {
		this.maintenance_undergoing = maintenance_undergoing;
	}



	public String getMaintenance_undergoing_type() {
		return maintenance_undergoing_type;
	}



	public void setMaintenance_undergoing_type(String maintenance_undergoing_type) {
		this.maintenance_undergoing_type = maintenance_undergoing_type;
	}



	public String getMaintenance_message() {
		return maintenance_message;
	}



	public void setMaintenance_message(String maintenance_message) {
		this.maintenance_message = maintenance_message;
	}



	public String getMaintenance_start() {
		return maintenance_start;
	}



	public void setMaintenance_start(String maintenance_start) {
		this.maintenance_start = maintenance_start;
	}



	public String getMaintenance_end() {
		return maintenance_end;
	}



	public void setMaintenance_end(String maintenance_end) {
		this.maintenance_end = maintenance_end;
	}



	@Override
	public String toString() {
		return "BaseCacheModel ["
				+ "lifelimit=" + lifelimit 
				+ ", size=" + size 
				+ ", offset=" + offset 
				+ ", total=" + total 
				+ ", status=" + status 
				+ ", statuscode=" + statuscode 
				+ ", system_status=" + system_status 
				+ ", cause=" + cause 
				+ ", maintenance_undergoing=" + maintenance_undergoing 
				+ ", maintenance_undergoing_type=" + maintenance_undergoing_type 
				+ ", maintenance_message=" + maintenance_message 
				+ ", maintenance_start=" + maintenance_start
				+ "maintenance_end=" + maintenance_end
				+ "]";
	}
	
}
