/*
 * Interface for types that expose a String identifier through getId.
 */
package com.quanovo.libv2.model;

/**
 * IDが取得できるクラスはこれを実装してIDを表すものとして表現する<br>
 *
 */
public interface IDGettable {

	public abstract String getId();
}
