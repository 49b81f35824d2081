package hpux.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.favre.lib.crypto.bcrypt.BCrypt;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.Md5Crypt;
import org.apache.commons.codec.digest.UnixCrypt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the collector as the host does, on /tcb and /etc/default/security files laid out here.
 * Needs root; whatever was at those paths is moved aside and put back.
 */
public class TrustedPasswdV1Test {

	private static final File TCB = new File("/tcb");
	private static final File SECURITY = new File("/etc/default/security");
	private static final String SAVED = ".testsave";
	private static final Short ON = Short.valueOf((short) 1);
	private static final Short OFF = Short.valueOf((short) 0);

	private String errors;

	@Before
	public void moveAside() throws IOException {
		for (File file : new File[] {TCB, SECURITY}) {
			if (file.exists()) {
				Files.move(file.toPath(), new File(file + SAVED).toPath());
			}
		}
	}

	@After
	public void restore() throws IOException {
		for (File file : new File[] {TCB, SECURITY}) {
			if (file.exists()) {
				try (Stream<Path> paths = Files.walk(file.toPath())) {
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			if (new File(file + SAVED).exists()) {
				Files.move(new File(file + SAVED).toPath(), file.toPath());
			}
		}
	}

	private static void write(String path, String text) throws IOException {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}

	private static void writeDefault(String attributes) throws IOException {
		write("/tcb/files/auth/system/default", "default:\\\n\t:" + attributes + ":\\\n\t:chkent:\n");
	}

	private static void writeUser(String user, String attributes) throws IOException {
		write("/tcb/files/auth/" + user.charAt(0) + "/" + user,
				user + ":u_name=" + user + ":\\\n\t:" + attributes + ":\\\n\t:chkent:\n");
	}

	/** Runs the collector as the host does, with standard error kept in errors. */
	private Message[] run(String... users) {
		CollectorV2 collector = new TrustedPasswdV1();
		if (users.length > 0) {
			collector.setParameterValues("USER", new Vector<String>(Arrays.asList(users)));
		}
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			return collector.executeV2();
		} finally {
			System.setErr(err);
			errors = captured.toString();
		}
	}

	private static Object[] row(Message message, int index) {
		return (Object[]) message.getDataVector().get(index);
	}

	private static Object get(Message message, int index, String column) {
		return row(message, index)[Arrays.asList(row(message, 0)).indexOf(column)];
	}

	/** IS_ACCOUNT_ACTIVE through IS_DES of a row, separated by spaces. */
	private static String passwordFlags(Message message, int index) {
		StringBuilder flags = new StringBuilder();
		for (Object value : Arrays.copyOfRange(row(message, index),
				TrustedPasswdV1.F_ACCOUNT_ACTIVE, TrustedPasswdV1.F_IS_DES + 1)) {
			flags.append(flags.length() == 0 ? "" : " ").append(value);
		}
		return flags.toString();
	}

	@Test
	public void registersItsTablesAndParameter() {
		CollectorV2 collector = new TrustedPasswdV1();
		CollectorV2.CollectorTable[] tables = collector.getTables();
		assertEquals("HPUX_TRUSTED_PASSWD_V1", tables[0].getName());
		assertEquals(26, tables[0].getColumns().size());
		assertEquals("HPUX_TRUSTED_PASSWD_SECDEF_V1", tables[1].getName());
		assertEquals(3, tables[1].getColumns().size());
		assertEquals(Arrays.asList("USER"), collector.getParameters());
		assertArrayEquals(new String[] {"HP-UX"}, collector.getCompatibleOS());
	}

	@Test
	public void trustedModeGivesDefaultRowThenUsersWithDefaultsFilledIn() throws IOException {
		writeDefault("u_minchg#010:u_exp#8640000:u_pw_expire_warning#604800:u_life#86399:u_maxtries#3:u_nullpw@:u_pickpw");
		writeUser("root", "u_succhg#1000000000:u_suctty=pts/0:u_maxtries#5");
		Message users = run()[0];
		assertEquals(3, users.getDataVector().size());
		assertEquals("default", get(users, 1, "USER_NAME"));
		assertEquals("root", get(users, 2, "USER_NAME"));
		assertEquals(new Timestamp(1000000000000L), get(users, 2, "LAST_CHANGE"));
		assertEquals("pts/0", get(users, 2, "LAST_SUCCESS_LOGIN_TERMINAL"));
		assertEquals(5, get(users, 2, "MAX_FAILED_LOGIN_ALLOWED"));
		assertEquals(8, get(users, 2, "MIN_AGE"));
		assertEquals(100, get(users, 2, "MAX_AGE"));
		assertEquals(7, get(users, 2, "WARN_DAYS"));
		assertEquals(0, get(users, 2, "LIFE"));
		assertEquals(OFF, get(users, 2, "IS_NULL_ALLOWED"));
		assertEquals(ON, get(users, 2, "USER_PICK_PASSWD"));
		assertEquals(ON, get(users, 2, "TRUSTED_MODE_ENABLED"));
	}

	@Test
	public void userParameterSelectsExcludesAndWarns() throws IOException {
		writeDefault("u_maxtries#3");
		writeUser("root", "u_maxlen#8");
		writeUser("daemon", "u_maxlen#8");
		Message users = run("root", "daemon", "!daemon", "nosuchuser", "bin")[0];
		assertEquals(2, users.getDataVector().size());
		assertEquals("root", get(users, 1, "USER_NAME"));
		assertTrue(errors, errors.contains("HCVHC0024W: The user nosuchuser does not exist."));
		assertTrue(errors, errors.contains("HCVHA0000W: HCVHA0000W File /tcb/files/auth/b/bin does not exist for user bin."));
	}

	@Test
	public void passwordsAreAnalysed() throws IOException {
		writeDefault("u_pwd=" + Md5Crypt.md5Crypt(new byte[0]));
		writeUser("root", "u_pwd=" + Md5Crypt.md5Crypt("root".getBytes()));
		writeUser("daemon", "u_pwd=" + UnixCrypt.crypt("other"));
		writeUser("bin", "u_pwd=" + BCrypt.withDefaults().hashToString(4, "other".toCharArray()));
		writeUser("sys", "u_pwd=*");
		Message users = run()[0];
		assertEquals("1 1 0 1 0 0", passwordFlags(users, 1));
		assertEquals("1 0 1 1 0 0", passwordFlags(users, 2));
		assertEquals("1 0 0 0 0 1", passwordFlags(users, 3));
		assertEquals("1 0 0 0 1 0", passwordFlags(users, 4));
		assertEquals("0 null null null null null", passwordFlags(users, 5));

		writeUser("sys", "u_pwd=not-a-hash");
		assertEquals("null null null 0 0 0", passwordFlags(run("sys")[0], 1));
	}

	@Test
	public void withoutTrustedModeOrSecurityFileOnlyMarkerRows() {
		Message[] tables = run();
		assertEquals(2, tables[0].getDataVector().size());
		Object[] expected = new Object[26];
		expected[25] = OFF;
		assertArrayEquals(expected, row(tables[0], 1));
		assertArrayEquals(new Object[] {"Security_filepath", null, null}, row(tables[1], 1));
	}

	@Test
	public void securityDefaultsAreListed() throws IOException {
		write(SECURITY.getPath(), "# comment\n\nMIN_PASSWORD_LENGTH=8\nSU_DEFAULT_PATH=/usr/bin\nBAD ENTRY\n");
		Message security = run()[1];
		assertArrayEquals(new Object[] {"Security_filepath", "/etc/default/security", null}, row(security, 1));
		HashSet<List<Object>> rows = new HashSet<List<Object>>();
		for (int i = 2; i < security.getDataVector().size(); i++) {
			rows.add(Arrays.asList(row(security, i)));
		}
		assertEquals(new HashSet<List<Object>>(Arrays.asList(
				Arrays.<Object>asList("MIN_PASSWORD_LENGTH", null, "8"),
				Arrays.<Object>asList("SU_DEFAULT_PATH", "/usr/bin", null))), rows);
		assertTrue(errors, errors.contains("HCVHC0028W: An entry that is not valid was found in the file /etc/default/security. The unrecognized entry is: BAD ENTRY."));
	}

	@Test
	public void bootAuthenticationFollowsTheDefault() throws IOException {
		writeDefault("d_boot_authenticate");
		writeUser("root", "u_bootauth");
		writeUser("daemon", "u_bootauth@");
		Message users = run("root", "daemon")[0];
		assertEquals(ON, get(users, 1, "BOOT_AUTHENTICATION"));
		assertEquals(OFF, get(users, 2, "BOOT_AUTHENTICATION"));

		writeDefault("d_boot_authenticate@");
		assertEquals(ON, get(run("daemon")[0], 1, "BOOT_AUTHENTICATION"));

		writeDefault("u_maxtries#3");
		assertEquals(OFF, get(run("daemon")[0], 1, "BOOT_AUTHENTICATION"));
	}

	@Test
	public void malformedEntriesAndFilesAreSkipped() throws IOException {
		write("/tcb/files/auth/system/default", "other:u_maxtries#3:chkent:\n");
		writeUser("root", "u_maxlen#09");
		write("/tcb/files/auth/d/daemon", "daemon:u_name=daemon:u_maxlen#8:\n");
		Message users = run()[0];
		assertEquals(2, users.getDataVector().size());
		assertEquals("root", get(users, 1, "USER_NAME"));
		assertNull(get(users, 1, "MAX_LENGTH"));
		assertNull(get(users, 1, "MAX_FAILED_LOGIN_ALLOWED"));
		assertTrue(errors, errors.contains("HCVHC0028W: An entry that is not valid was found in the file root."));
		assertTrue(errors, errors.contains("HCVHC0029W: The file daemon exists but does not contain any valid data."));
	}
}
