/*
 * Stand-in for the scanning client's collector framework, so that the collector builds and runs
 * here. It holds only the members the collector and the example call.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * The rows a collector returns for one table. Row 0 is the column-name header.
 */
public class Message {
	private final String tableName;
	private final Vector dataVector = new Vector();

	public Message(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public Vector getDataVector() {
		return dataVector;
	}
}
