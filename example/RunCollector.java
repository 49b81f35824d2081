import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Vector;

/**
 * Does the host's part: loads the collector by class name, hands it each NAME=v1,v2 argument as
 * parameter values, prints what the host reads to register it, runs executeV2() and prints every
 * returned table, one tab-separated line per row with the header first.
 */
public class RunCollector {

	public static void main(String[] args) throws Exception {
		CollectorV2 collector = (CollectorV2) Class.forName("hpux.any.TrustedPasswdV1").newInstance();
		for (int i = 0; i < args.length; i++) {
			int index = args[i].indexOf('=');
			collector.setParameterValues(args[i].substring(0, index),
					new Vector(Arrays.asList(args[i].substring(index + 1).split(","))));
		}

		System.out.println("Compatible OS: " + Arrays.toString(collector.getCompatibleOS()));
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println(collector.getDescription());
		System.out.println("Parameters: " + collector.getParameters());
		CollectorV2.CollectorTable[] tables = collector.getTables();
		for (int i = 0; i < tables.length; i++) {
			StringBuilder columns = new StringBuilder(tables[i].getName() + ":");
			for (Object column : tables[i].getColumns()) {
				columns.append(' ').append(((CollectorV2.CollectorTable.Column) column).getName());
			}
			System.out.println(columns);
		}

		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++) {
			System.out.println();
			System.out.println(messages[i].getTableName());
			for (Object row : messages[i].getDataVector()) {
				StringBuilder line = new StringBuilder();
				for (Object value : (Object[]) row) {
					line.append(line.length() == 0 ? "" : "\t").append(value);
				}
				System.out.println(line);
			}
		}
	}
}
