/*
 * Interface for objects that need a new-item mark. It supplies an id, a created_at string, a Date
 * from the public or created time, and a verbose string.
 */
package com.quanovo.libv2.model;

import java.util.Date;

/**
 * 新着マークを出さなければならないオブジェクトはこのinterfaceを実装してください<br>
 *
 */
public interface NewIconShowable {
	
	/**IDをString型で返す*/
	public abstract String getId();
	
    public abstract String getCreated_at();
	
    public abstract Date getPublicAtOrCreatedAtInDate();
    
    public abstract String toVerboseString();
    
}
