/*
 * Stand-in for the scanning client's collector framework, so that the collector builds and runs
 * here. It holds only the members the collector and the example call.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class of a collector. The host creates the collector, hands in its parameter values,
 * reads the registration facts and calls executeV2().
 */
public abstract class CollectorV2 {

	private final HashMap<String, Vector> parameters = new HashMap<String, Vector>();

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/**
	 * A table the collector returns: its name and its columns in order.
	 */
	public static class CollectorTable {
		private final String name;
		private final Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		public Vector getColumns() {
			return columns;
		}

		/**
		 * A column of a table.
		 */
		public static class Column {
			private final String name;

			/** The type and length matter to the host's store only, which is not here. */
			public Column(String name, int sqlType, int length) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}
	}

	/**
	 * How the host hands in the values of a parameter.
	 */
	public void setParameterValues(String name, Vector values) {
		parameters.put(name, values);
	}

	/**
	 * @return a new vector of the values set for the parameter, empty when none
	 */
	public Vector getParameterValues(String name) {
		Vector values = parameters.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	public void entry(Object caller, String method) {
	}

	public void exit(Object caller, String method) {
	}

	public void logMessage(String id, String catalog, String defaultText, Object[] args) {
		writeMessage("WARNING", id, catalog, defaultText, args);
	}

	public void errorMessage(String id, String catalog, String defaultText, Object[] args) {
		writeMessage("ERROR", id, catalog, defaultText, args);
	}

	public void stackTrace(Throwable t, Object caller, String method) {
		t.printStackTrace();
	}

	/**
	 * Writes the text of id from the catalog, or defaultText where the catalog or the key is
	 * missing, to standard error.
	 */
	private void writeMessage(String level, String id, String catalog, String defaultText, Object[] args) {
		String text = defaultText;
		try {
			text = ResourceBundle.getBundle(catalog).getString(id);
		} catch (MissingResourceException e) {
		}
		System.err.println(level + " " + id + ": " + MessageFormat.format(text, args));
	}
}
