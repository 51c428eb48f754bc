/*
 * Stand-in for the AR System Java API: a connection to an AR System server, which can't be had here.
 * Each server is an H2 database named after it, in the folder that the system property arsys.dataDir
 * names (the working directory by default), opened with the user's name and password. A form is a
 * table of the same name whose field columns are named C<field id>; the server's major version is
 * kept in the table server_info.
 */
package com.bmc.arsys.api;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ARServerUser {
	// The qualifications understood: '<id>' != $NULL$, '<id>' = "text" and '<id>' LIKE "pattern".
	private static final Pattern QUALIFICATION = Pattern.compile("'(\\d+)'\\s*(?:!=\\s*\\$NULL\\$|(=|LIKE)\\s*\"([^\"]*)\")");

	private final String user;
	private final String password;
	private final String server;
	private Connection connection;

	public ARServerUser(String user, String password, String locale, String server, int port) {
		this.user = user;
		this.password = password;
		this.server = server;
	}

	public void login() throws ARException {
		File database = new File(System.getProperty("arsys.dataDir", "."), server);
		try {
			connection = DriverManager.getConnection("jdbc:h2:file:" + database.getAbsolutePath() + ";IFEXISTS=TRUE", user, password);
		}
		catch (SQLException e) {
			throw new ARException(e.getMessage());
		}
	}

	public int getServerVersionMajor() {
		try {
			List<List<Value>> rows = query("select version_major from server_info", List.of());
			return rows.get(0).get(0).getIntValue();
		}
		catch (ARException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public SQLResult getListSQL(String sql, int maxRetrieve, boolean retrieveTotalMatches) throws ARException {
		List<List<Value>> rows = query(sql, List.of());
		return new SQLResult(rows.isEmpty() ? null : rows);
	}

	/** @return a Form for every table that holds a column for each of the field ids */
	public List<Form> getListFormObjects(long changedSince, int formType, String formName, int[] fieldIds, Object propertiesToRetrieve) throws ARException {
		List<String> columns = new ArrayList<String>();
		for (int fieldId : fieldIds)
			columns.add("C" + fieldId);
		String sql = "select table_name from information_schema.columns where table_schema = 'PUBLIC' and column_name in ("
				+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ") group by table_name having count(*) = "
				+ columns.size() + " order by table_name";
		List<Form> forms = new ArrayList<Form>();
		for (List<Value> row : query(sql, columns))
			forms.add(new Form(row.get(0).toString()));
		return forms;
	}

	public QualifierInfo parseQualification(String formName, String qualification) throws ARException {
		Matcher matcher = QUALIFICATION.matcher(qualification.trim());
		if (!matcher.matches())
			throw new ARException("Unsupported qualification on " + formName + ": " + qualification);
		String column = "\"C" + matcher.group(1) + "\"";
		if (matcher.group(2) == null)
			return new QualifierInfo(column + " is not null", List.of());
		return new QualifierInfo(column + " " + matcher.group(2) + " ?", List.of(matcher.group(3)));
	}

	/** @return one Entry of the asked fields per matching row, or null when none matches */
	public List<Entry> getListEntryObjects(String formName, QualifierInfo qualification, int firstRetrieve, int maxRetrieve,
			List<?> sortList, int[] fieldIds, boolean useLocale, Object nMatches) throws ARException {
		StringBuilder sql = new StringBuilder("select ");
		for (int i = 0; i < fieldIds.length; i++)
			sql.append(i == 0 ? "" : ", ").append("\"C").append(fieldIds[i]).append('"');
		sql.append(" from \"").append(formName.replace("\"", "\"\"")).append("\" where ").append(qualification.condition);
		List<Entry> entries = new ArrayList<Entry>();
		for (List<Value> row : query(sql.toString(), qualification.parameters)) {
			Entry entry = new Entry();
			for (int i = 0; i < fieldIds.length; i++)
				entry.put(fieldIds[i], row.get(i));
			entries.add(entry);
		}
		return entries.isEmpty() ? null : entries;
	}

	private List<List<Value>> query(String sql, List<String> parameters) throws ARException {
		if (connection == null)
			throw new ARException("Not logged in to " + server);
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.size(); i++)
				statement.setString(i + 1, parameters.get(i));
			List<List<Value>> rows = new ArrayList<List<Value>>();
			try (ResultSet result = statement.executeQuery()) {
				int columns = result.getMetaData().getColumnCount();
				while (result.next()) {
					Value[] row = new Value[columns];
					for (int i = 0; i < columns; i++)
						row[i] = new Value(result.getObject(i + 1));
					rows.add(Arrays.asList(row));
				}
			}
			return rows;
		}
		catch (SQLException e) {
			throw new ARException(e.getMessage());
		}
	}
}
